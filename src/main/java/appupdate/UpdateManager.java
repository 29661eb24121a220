package appupdate;

import android.app.Activity;
import android.content.IntentSender;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.appupdate.AppUpdateManager;

/**
 * In-app updates through Play's AppUpdateManager. Without the Play Store the update info task fails, so
 * its success listeners never run: no update is offered.
 */
public class UpdateManager {

    private final AppUpdateManager appUpdateManager;

    /**
     * Package-private; use UpdateManagerFactory.create.
     */
    UpdateManager(AppUpdateManager appUpdateManager) {
        this.appUpdateManager = appUpdateManager;
    }

    public Task<UpdateInfo> getAppUpdateInfo() {
        // Only a success is wrapped. A failure passes through the returned task unchanged, so
        // callers need a failure listener to see it.
        return appUpdateManager.getAppUpdateInfo().onSuccessTask(info -> Tasks.forResult(new UpdateInfo(info)));
    }

    /** Starts the store's update flow; its result comes back to the activity's onActivityResult(requestCode). */
    public boolean startUpdateFlowForResult(UpdateInfo updateInfo, int updateType, Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        // Returns Play's answer on whether the flow was started.
        return appUpdateManager.startUpdateFlowForResult(updateInfo.getAppUpdateInfo(), updateType, activity, requestCode);
    }
}
