/*
 * Hands each contract call to one androidx RequestPermission instance, taking a permission name
 * and yielding true when it is granted. Through getSynchronousResult an already granted permission
 * is answered at once, without starting the system dialog.
 */
package contracts;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Asks for one runtime permission and reports whether it was granted (androidx's RequestPermission).
 */
public class PermissionRequestContract extends ActivityResultContract<String, Boolean> {

    private final ActivityResultContracts.RequestPermission requestPermission = new ActivityResultContracts.RequestPermission();

    @Override
    public Intent createIntent(Context context, String permission) {
        return requestPermission.createIntent(context, permission);
    }

    @Override
    public Boolean parseResult(int resultCode, Intent intent) {
        // Yields false when the request was cancelled and no result came back.
        return requestPermission.parseResult(resultCode, intent);
    }

    @Override
    public SynchronousResult<Boolean> getSynchronousResult(Context context, String permission) {
        return requestPermission.getSynchronousResult(context, permission);
    }
}
