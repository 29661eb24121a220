// Stands in for a phone starting the app: under Robolectric, with the stub server standing in for the app's
// servers, it launches the manifest's launcher activity, follows it to the next screen and saves a picture of it.
// Run with: mvn -q test-compile exec:exec@start
package stubserver;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as a phone does: the Application from the manifest (Robolectric takes its Test* subclass,
 * which starts the stub server), then the launcher activity of the manifest. The main looper runs (idled 50 ms
 * at a time, so that Volley replies and delayed messages arrive) until that activity starts another one, at most
 * {@link #LAUNCH_SECONDS}; that one is built and shown, runs for {@link #SETTLE_SECONDS}, and is drawn into
 * target/start/screen.png. Prints the name of the activity shown. Not a test (no *Test name): run by main().
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    static final int LAUNCH_SECONDS = 60;
    static final int SETTLE_SECONDS = 5;
    static final Path SCREEN = Path.of("target", "start", "screen.png");

    public static void main(String[] args) {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> System.out.println("uncaught in thread " + t.getName() + ": " + e));
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        StubServer.ensureStarted();
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) throw new AssertionError("the manifest has no launcher activity");
        ActivityController<? extends Activity> launcher = build(launch);
        // A phone leaves the launcher running with no time limit; here it gets at most
        // LAUNCH_SECONDS of wall time, and a null result leads to the AssertionError thrown below.
        Intent next = runUntil(LAUNCH_SECONDS, true);
        Activity shown;
        if (next == null) {
            shown = launcher.get();
        } else {
            launcher.pause();
            shown = build(next).get();
            if (launcher.get().isFinishing()) launcher.stop().destroy();
            runUntil(SETTLE_SECONDS, false);
        }
        Files.createDirectories(SCREEN.getParent());
        View screen = shown.getWindow().getDecorView();
        DisplayMetrics display = shown.getResources().getDisplayMetrics();
        if (screen.getWidth() == 0 || screen.getHeight() == 0) {
            screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, display.widthPixels, display.heightPixels);
        }
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = Files.newOutputStream(SCREEN)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Shown: " + shown.getClass().getName() + " (" + SCREEN.toAbsolutePath() + ", "
                + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
        if (next == null) {
            throw new AssertionError(shown.getClass().getName() + " started no other activity within " + LAUNCH_SECONDS + " s");
        }
    }

    /** Creates, starts, resumes and shows the activity the intent names. */
    private static ActivityController<? extends Activity> build(Intent intent) throws ClassNotFoundException {
        ComponentName name = intent.getComponent() != null
                ? intent.getComponent() : intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager());
        if (name == null) throw new AssertionError("no activity for " + intent);
        Class<? extends Activity> type = Class.forName(name.getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Runs the main looper for up to the given seconds (wall time); with stopAtStart, returns as soon as an
     * activity was started (its intent), else null.
     */
    private static Intent runUntil(int seconds, boolean stopAtStart) throws InterruptedException {
        long deadline = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (stopAtStart) {
                Intent started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null) return started;
            }
            Thread.sleep(10);
        }
        return null;
    }
}
