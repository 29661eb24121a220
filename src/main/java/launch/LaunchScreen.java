package launch;

import android.app.Activity;

import androidx.core.splashscreen.SplashScreen;

/**
 * The launch screen of the app's first activity, shown by androidx core-splashscreen from the activity's
 * splash theme (windowSplashScreen* and postSplashScreenTheme).
 */
public final class LaunchScreen {

    private LaunchScreen() {
    }

    /** Call before super.onCreate: shows the launch screen and then switches to the post-splash theme. */
    public static SplashScreen install(Activity activity) {
        // The returned SplashScreen can hold itself on screen with setKeepOnScreenCondition.
        return SplashScreen.installSplashScreen(activity);
    }
}
