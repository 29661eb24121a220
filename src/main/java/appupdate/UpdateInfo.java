package appupdate;

import com.google.android.play.core.appupdate.AppUpdateInfo;

/**
 * What the store says about an update of the app (Play's AppUpdateInfo). updateAvailability() is one of
 * Play's UpdateAvailability values (1 not available, 2 available, 3 an update already in progress);
 * update types are Play's AppUpdateType values (0 flexible, 1 immediate).
 */
public class UpdateInfo {

    /**
     * Callers outside this package see only these two queries, never Play's own type.
     */
    private final AppUpdateInfo appUpdateInfo;

    /**
     * Package-private, so only UpdateManager creates these, from Play's answer.
     */
    UpdateInfo(AppUpdateInfo appUpdateInfo) {
        this.appUpdateInfo = appUpdateInfo;
    }

    public int updateAvailability() {
        return appUpdateInfo.updateAvailability();
    }

    public boolean isUpdateTypeAllowed(int updateType) {
        return appUpdateInfo.isUpdateTypeAllowed(updateType);
    }

    /**
     * UpdateManager hands this back to Play when it starts the flow.
     */
    AppUpdateInfo getAppUpdateInfo() {
        return appUpdateInfo;
    }
}
