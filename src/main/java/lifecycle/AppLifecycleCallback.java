package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the app's started activities; the app is in the foreground while at least one of them
 * is started (between onStart and onStop).
 */
public class AppLifecycleCallback implements Application.ActivityLifecycleCallbacks {

    /**
     * This counts starts, not activities. During a configuration change the old activity stops
     * before the new one starts, so the count drops to zero briefly.
     */
    private int startedActivities = 0;

    public boolean isAppInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // This keeps the count from going negative when a stop has no matching start, as when the
        // callback was registered while an activity was already started.
        if (startedActivities > 0) {
            startedActivities--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
