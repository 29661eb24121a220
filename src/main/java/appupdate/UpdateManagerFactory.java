/*
 * Creates an UpdateManager around Play's AppUpdateManager for the given context; the private
 * constructor leaves only this static method.
 */
package appupdate;

import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

public final class UpdateManagerFactory {

    private UpdateManagerFactory() {
    }

    public static UpdateManager create(Context context) {
        return new UpdateManager(AppUpdateManagerFactory.create(context));
    }
}
