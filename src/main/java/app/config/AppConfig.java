package app.config;

import android.net.Uri;

import com.pelnovel.winecard.common.core.AppController;

/**
 * App-wide constants. getInstance() is called by AppController.initialize() once the application exists, and
 * fills in the values that depend on it.
 */
public class AppConfig {

    private static AppConfig instance;

    /** Alias and key size of the master key of the encrypted preferences (MasterKey's default alias, AES-256). */
    public static final String MASTER_KEY_ALIAS = "_androidx_security_master_key_";
    public static final int MASTER_KEY_SIZE = 256;

    /** Metres to miles. */
    public static final double kMetersToMiles = 1 / 1609.344;

    /** file: URI of the app's files directory, ending in "/"; the catalog keeps its img/, vid/ and aud/ there. */
    public static String kInternalFilesysBasePathUriStr;

    /** Asks the full-dump server call to treat this device as a test device. */
    public static final boolean kForceTestDeviceActive = false;
    /** Makes the splash screen fetch and write the full catalog dump instead of starting the app. */
    public static final boolean kGenerateSerializedFullDump = false;

    /**
     * The three states of the location permission; no other values are defined here.
     */
    public static final int kPermissionToAccessLocationUnknown = 0;
    public static final int kPermissionToAccessLocationGranted = 1;
    public static final int kPermissionToAccessLocationNotGranted = 2;

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        // This is set on every call, not only the first, since it needs AppController's files
        // directory. It stays null until the first getInstance().
        kInternalFilesysBasePathUriStr =
                Uri.fromFile(AppController.getInstance().getFilesDir()).toString() + "/";
        return instance;
    }
}
