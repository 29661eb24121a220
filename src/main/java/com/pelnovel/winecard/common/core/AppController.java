/*
 * Process-wide application object that sets up app state at start and holds it for the screens.
 * onCreate runs initialize, which fills the static device, version and locale fields, opens the
 * preference stores (encrypted when possible), keeps a stable device id and starts anonymous
 * Firebase sign-in. Later steps in onCreate read those stores and, on a first launch, restore
 * member data once sign-in finishes. The catalog lives in one serialized file in app storage:
 * installCatalogFromAssets replaces it with the shipped copy unless the recorded catalog version
 * matches the app version, loadCatalogDump reads it back, and saveCatalogState writes it and
 * records the version. Member data is written to and read from a database node keyed by the device
 * id, as an encrypted string.
 */
package com.pelnovel.winecard.common.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.content.res.ResourcesCompat;
import androidx.preference.PreferenceManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import cipher.StringCipher;

import app.config.AppConfig;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.membership.MemberData;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.cataloghelpers.DownloadRequestTracker;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalogbase.CatalogList;
import com.pelnovel.winecard.common.utils.StrictModeUtils;
import com.pelnovel.winecard.connections.operations.DeviceTokenTask;
import com.pelnovel.winecard.messaging.PendingNotification;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.offers.filter.OffersFilter;
import com.pelnovel.winecard.ui.commons.checkout.internal.ApiClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import lifecycle.AppLifecycleCallback;

import org.json.JSONObject;

public class AppController extends Application {

	/**
	 * Log tag, also the default Volley request tag in addToRequestQueue.
	 */
	public static final String TAG = AppController.class
			.getSimpleName();

	/**
	 * Application context set at the start of initialize; initSharedPreferences,
	 * sendDeviceTokenToServer and getRequestQueue use it, so they need initialize to have run.
	 */
	private static Context mAppContext;

	private SharedPreferences defaultSharedPreferences;
	/**
	 * Anonymous sign-in started in initialize; onCreate and syncMemberData attach listeners that
	 * run once it completes, or at once if it already has.
	 */
	private Task firebaseAuthTask;
	private FirebaseUser currentFirebaseUser;

	private static ApiClient sApiClient;

	public static final boolean LOG = false;
	
	public static String platformType = "a";
	
	public static String ptypeAndroid = "a";

	/**
	 * The underscore marks that no token is known; getRegistrationId returns it when none is
	 * stored, and sendTokenToServerIfNeeded skips the upload while it is set.
	 */
	public static String deviceToken = "_";
	/**
	 * Stable per-install id set in initialize; also the last segment of the database path for
	 * member data.
	 */
	public static String deviceId = "_";
	/**
	 * True only when the installer package is one of the two installers listed in
	 * updateFromGplFlag.
	 */
	public static boolean fromGPl = false;

	/**
	 * Application label with spaces turned into underscores and lower-cased by initialize.
	 */
	public static String mAppLabel = "_";

    public static String versionName;
    public static int versionCode;
    public static String userAgent;
    public static String curLanguage;

    public static String osVersion;
	public static int sdkVersion;
	public static String modelName;

	//external notifications
	public static PendingNotification externalRemoteNotification = null;

	/**
	 * Tracker for offline download of the root area; onCreate replaces it with an empty one and
	 * loadRootAreaDownloadStatus with the stored copy.
	 */
	private static DownloadRequestTracker rootAreaDownloadForOfflineRequestStatus = null;

	private static BottomNavigationActivity bottomNavigationActivity = null;

	/**
	 * At most one popup is held here; see registerPopupWindow.
	 */
	private static PopupWindow registeredPopupWindow = null;

	/**
	 * Current catalog; set by setCatalog from JSON or by loadCatalogDump from the saved file, and
	 * written back by saveCatalogState.
	 */
	public Catalog catalog;
    public CatalogList catalogList;
	/**
	 * Default display size in pixels, measured once in onCreate.
	 */
	public Point displaySize;

	private FirebaseAnalytics mFirebaseAnalytics;

	public static void setExternalRemoteNotification(PendingNotification value){
		externalRemoteNotification = value;
	}

	/**
	 * Uploads the token only when the stored sentTokenToServer flag is false and a real token, not
	 * the underscore marker, is known.
	 */
	private void sendTokenToServerIfNeeded(){
		boolean sentToken = getSharedPreferences().getBoolean("sentTokenToServer", false);
		if (!deviceToken.equals("_") && !sentToken) {
			sendDeviceTokenToServer();
		}
	}


	/**
	 * Recomputed on each start from the installer reported for this package.
	 */
	private void updateFromGplFlag(){
		fromGPl = false;
		// Installer package names treated as the store; any other installer, or none at all
		// (null), leaves fromGPl false.
		List <String> known_gplay_installers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));
		String installer = getApplicationContext().getPackageManager()
				.getInstallerPackageName(getApplicationContext().getPackageName());
		fromGPl = (installer != null && known_gplay_installers.contains(installer));
	}

	/**
	 * Copies one asset to a file path, creating the file first; any exception is logged and gives
	 * false, which copyAssetDirectory folds into its result.
	 */
	private boolean copyAssetFile(AssetManager assetManager, String fromAssetPath, String toPath) {
		try {
			InputStream in = assetManager.open(fromAssetPath);
			new File(toPath).createNewFile();
			OutputStream out = new FileOutputStream(toPath);
			copyStream(in, out);
			in.close();
			out.flush();
			out.close();
			return true;
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Recursively mirrors an asset folder into toPath, creating folders as needed; returns true
	 * only when every copy in the tree succeeded.
	 */
	private boolean copyAssetDirectory(AssetManager assetManager, String fromAssetPath, String toPath) {
		try {
			String[] files = assetManager.list(fromAssetPath);
			new File(toPath).mkdirs();
			boolean res = true;
			// Entries with a dot in the name are copied as files and all others are treated as
			// folders and recursed into; for example img/logo.png is copied, while img/icons is
			// descended into.
			for (String file : files)
				if (file.contains("."))
					res &= copyAssetFile(assetManager,
							fromAssetPath + "/" + file,
							toPath + "/" + file);
				else
					res &= copyAssetDirectory(assetManager,
							fromAssetPath + "/" + file,
							toPath + "/" + file);
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Moves bytes in 1 KB chunks until read returns -1 at end of stream; it closes neither stream,
	 * so callers must.
	 */
	private void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			out.write(buffer, 0, read);
		}
	}


	/**
	 * Dims the screen behind a showing popup by editing its window's layout params. The code takes
	 * the content view's parent when the popup has no background and its grandparent when it has
	 * one, and updates that view's params.
	 */
	public static void dimPopupBackground(PopupWindow popUp) {
		View container;
		if (popUp.getBackground() == null) {
			container = (View) popUp.getContentView().getParent();
		} else {
			container = (View) popUp.getContentView().getParent().getParent();
		}
		WindowManager wm = (WindowManager) popUp.getContentView().getContext()
				.getSystemService(Context.WINDOW_SERVICE);
		WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
		// With FLAG_DIM_BEHIND set, dimAmount 0.3 darkens what lies behind the popup to 30 percent
		// of full dimming.
		p.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		p.dimAmount = 0.3f;
		wm.updateViewLayout(container, p);
	}


	/**
	 * Keeps the popup shown over the main screen so it can be dismissed. A popup registered
	 * earlier that is still showing is dismissed first, so only one stays on screen; the reference
	 * is dropped once the popup is dismissed.
	 */
	public static void registerPopupWindow(final PopupWindow popupWindow) {
		// A popup registered again while showing is not dismissed, since it is the same instance.
		if (registeredPopupWindow != null && registeredPopupWindow != popupWindow && registeredPopupWindow.isShowing()) {
			registeredPopupWindow.dismiss();
		}
		registeredPopupWindow = popupWindow;
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// The identity check keeps a late dismissal of an older popup from clearing a
				// newer one registered since.
				if (registeredPopupWindow == popupWindow) {
					registeredPopupWindow = null;
				}
			}
		});
	}

	public static PendingNotification getExternalRemoteNotification() {
		return externalRemoteNotification;
	}

	/**
	 * Returns the instance stored by initialize, so it is null until onCreate has run that step.
	 */
	public static synchronized AppController getInstance() {
		return mInstance;
    }

	public static DownloadRequestTracker getRootAreaDownloadStatus() {
		return rootAreaDownloadForOfflineRequestStatus;
	}

	@SuppressLint("HardwareIds")
	private void initialize() {
		// These come first because initSharedPreferences and the device id lookup below need the
		// context.
		mInstance = this;
		mAppContext = getApplicationContext();

		PackageInfo pinfo = null;
		AppConfig.getInstance();

		CharSequence appLabel = null;
		try {
			pinfo = this.getPackageManager().getPackageInfo(
					getPackageName(), 0);
			appLabel = getPackageManager().getApplicationLabel(
					pinfo.applicationInfo);
			// For example a label of My App becomes my_app.
			mAppLabel = appLabel.toString().replaceAll(" ", "_").toLowerCase();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		versionName = pinfo.versionName;
		versionCode = pinfo.versionCode;

		// The preference store must be open before the reads below and before getRegistrationId at
		// the end.
		initSharedPreferences();

		// Seconds since the epoch; it is also the default when reading the stored last start, so
		// an absent value makes firstLaunch true.
		startupTime = System.currentTimeMillis() / 1000;

		// Dividing seconds by 60, 60 and 24 gives a whole day count, e.g. 172800 s is day 2.
		long currentTime = startupTime / 60 / 60 / 24;
		long lastStartmillis = sharedPreferences.getLong("lstm", startupTime);
		firstLaunch = (lastStartmillis == startupTime) ? true : false;

		lastStartmillis = lastStartmillis / 60 / 60 / 24;
		imageRotatorCounter = sharedPreferences.getInt("irc", 0);

		// The counter grows by one when this start falls on another day than the last stored
		// start: last start on day 1 and now day 2 gives +1, while a second start on day 2 adds
		// nothing.
		if (currentTime != lastStartmillis) {
			imageRotatorCounter += 1;
		}

		SharedPreferences.Editor editor = sharedPreferences.edit();
		//get deviceId from sharedPreferences
        deviceId = sharedPreferences.getString("kDeviceIdKey", null);
        //if it doesn't exist, generate it and store
        if (deviceId == null) {
            deviceId = Settings.Secure.getString(mAppContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            //if even this getter fails, use UUID
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }
            // Saved so later starts reuse the same id instead of reading it again or making a new
            // UUID.
            editor.putString("kDeviceIdKey", deviceId);
        }
		// Tags crash reports with the device id.
		FirebaseCrashlytics.getInstance().setCustomKey("devid", deviceId);

		editor.putLong("lstm", startupTime);
		editor.putInt("irc", imageRotatorCounter);
		// commit writes synchronously, so the id, last start and counter are on disk before
		// startup goes on.
		editor.commit();

		// Zero lets the first canRefreshContent call pass.
		lastMemberUpdateCheckTime = 0;

		userAgent = System.getProperty("http.agent");

		mAuth = FirebaseAuth.getInstance();
		// Sign-in runs in the background; the task is kept so later code can wait on its result.
		firebaseAuthTask = mAuth.signInAnonymously();

		osVersion = android.os.Build.VERSION.RELEASE;
		sdkVersion = Build.VERSION.SDK_INT;
		modelName = Build.MODEL;

		// Replaces the system agent read above with a fixed prefix, the version name and the code;
		// name 2.1 and code 45 end in /2.1_45.
		userAgent = "PelnoVel/" + versionName + "_" + versionCode;
		curLanguage = Locale.getDefault().getLanguage();

		// Reads the token saved by setDeviceToken, or the underscore marker when none is saved.
		deviceToken = getRegistrationId();
    }

	/**
	 * Swaps the tracker for the one saved as JSON in preferences, clearing the old instance first.
	 * When parsing yields null, a new empty tracker is used, so a missing value still leaves a
	 * usable tracker.
	 */
	public void loadRootAreaDownloadStatus() {
		if (rootAreaDownloadForOfflineRequestStatus != null) {
			rootAreaDownloadForOfflineRequestStatus.clear();
		}

		Gson gson = new Gson();

		rootAreaDownloadForOfflineRequestStatus = gson.fromJson(getSharedPreferences()
				.getString("rdforsk", ""), DownloadRequestTracker.class);
		if (rootAreaDownloadForOfflineRequestStatus == null) {
			rootAreaDownloadForOfflineRequestStatus = new DownloadRequestTracker();
		}
	}


	/** Installs the factory shipping catalog and images from assets when needed; always returns false **/
	public boolean installCatalogFromAssets() {
		// Same file in app storage that loadCatalogDump, saveCatalogDump and saveCatalogState use.
		File file = new File(this.getBaseContext().getFilesDir(), "full_dump.dmp");
		// The existing dump is kept only when it was recorded for exactly this app version; the
		// default 0 means none was recorded. The field is loaded in onCreate, so call this after
		// onCreate.
		if (file.exists() && !lastInstalledCatalogForAppVersion.equals("0") && lastInstalledCatalogForAppVersion.equals(versionName) ){
			return false;
		}

		if (file.exists())
			file.delete();

		AssetManager am = getAssets();
		try {
			InputStream in  = am.open("catalog/full_dump.dmp");
			OutputStream out = new FileOutputStream(file);
			copyStream(in, out);
			in.close();
			out.flush();
			out.close();
			// Recorded only after the dump copy closed without error, so a failed copy is tried
			// again on the next call.
			lastInstalledCatalogForAppVersion = versionName;
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString("licappver", versionName);
			editor.commit();


			// Images go to an img folder beside the dump in app storage.
			copyAssetDirectory(am, "catalog/img", this.getBaseContext().getFilesDir() + "/img");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/** Installs the shipped catalog when needed, then loads the saved dump into the catalog **/
	public void loadLocalCatalog() {
		installCatalogFromAssets();
		loadCatalogDump();
	}

	/**
	 * True when the saved catalog dump or the one shipped in the assets is present but cannot be
	 * read back as a Catalog. A dump that is absent is not damaged. A saved dump of another app
	 * version is not checked, because installCatalogFromAssets replaces it before it is loaded.
	 */
	public boolean hasCorruptedCatalog() {
		File savedDump = new File(getFilesDir(), "full_dump.dmp");
		if (savedDump.exists() && lastInstalledCatalogForAppVersion.equals(versionName)) {
			try {
				// isReadableCatalogDump closes the stream in every case.
				if (!isReadableCatalogDump(new FileInputStream(savedDump))) {
					return true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return true;
			}
		}
		// The shipped copy is checked even when the saved one reads fine, because a new app
		// version installs from it.
		InputStream shippedDump;
		try {
			shippedDump = getAssets().open("catalog/full_dump.dmp");
		} catch (IOException e) {
			// No catalog is shipped with the app.
			return false;
		}
		return !isReadableCatalogDump(shippedDump);
	}

	private boolean isReadableCatalogDump(InputStream in) {
		ObjectInputStream inputStream = null;
		try {
			// Only the first serialized object is read; any exception, including a class that no
			// longer matches, counts as unreadable.
			inputStream = new ObjectInputStream(in);
			return inputStream.readObject() instanceof Catalog;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				// Closing the object stream also closes the wrapped one; when its constructor
				// failed, the raw stream is closed directly.
				if (inputStream != null) {
					inputStream.close();
				} else {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * True when a resource the app needs cannot be resolved: the settings, the redeem layouts and
	 * the font, the placeholder, missing-image and notification drawables, and the redeem slot ids
	 * that are looked up by name.
	 */
	public boolean hasCorruptedResources() {
		Resources res = getResources();
		try {
			// Each parser is closed right after opening, as only the lookup matters; a missing
			// resource raises Resources.NotFoundException, caught below.
			res.getXml(R.xml.root_preferences).close();
			res.getLayout(R.layout.redeem_per_destination_block).close();
			res.getLayout(R.layout.green_screen_popover).close();
			res.getString(R.string.app_name);
			ResourcesCompat.getFont(this, R.font.raleway_bold);
			int[] drawables = {R.drawable.image_placeholder, R.drawable.image_missing, R.drawable.ic_launcher_notification_small};
			for (int drawable : drawables) {
				if (res.getDrawable(drawable, getTheme()) == null) {
					return true;
				}
			}
			// Each name is looked up with suffixes 1 to 5, e.g. redeemDiscountButton1 to
			// redeemDiscountButton5, so 7 names give 35 lookups; getIdentifier returns 0 for any
			// id that does not exist.
			String[] redeemSlotIds = {"entityDiscountContainer", "cardDisocuntSeparatorView", "entityDiscountBadgeContainer",
					"entityDiscountBadgeTextView", "entityDiscountSentenceTextView", "redeemDiscountButton", "redeemDiscountButtonTitleTextView"};
			for (String slotId : redeemSlotIds) {
				for (int l = 1; l <= 5; l++) {
					if (res.getIdentifier(slotId + l, "id", getPackageName()) == 0) {
						return true;
					}
				}
			}
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			return true;
		}
		return false;
	}

    /** Updates internal catalog and saves full dump file on disk
	 *
	 * @param dump JSON Object containing the catalog full dump.
     * @param activity Activity context to pass to the Dialog that is shown.
     */
    public void saveCatalogDump(JSONObject dump, Context activity) {
        // The in-memory catalog is replaced first, so it changes even when the write below fails.
        setCatalog(dump);
        //try to save it to disk
        FileOutputStream fileOutputStream;
        try {
            // Mode 0 is private mode and overwrites any previous dump; unlike saveCatalogState
            // this path does not record the app version.
            fileOutputStream = openFileOutput("full_dump.dmp", 0);
            ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(catalog);
            outputStream.close();
            fileOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A null activity skips the confirmation dialog, which needs an activity context to show.
        if (activity != null) {
            AlertDialog.Builder saveBuilder = new AlertDialog.Builder(activity);
            saveBuilder.setTitle("Catalog Dump File Created");
            saveBuilder
                    .setMessage("Finished saving catalog full dump to disk at \""+getFilesDir()+"/full_dump.dmp\"")
                    .setCancelable(false)
                    .setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    //do nothing
                                }
                            });

            AlertDialog alert = saveBuilder.create();
            alert.show();
        }
    }

	public void sendDeviceTokenToServer() {
		// Sends the current static token, so setDeviceToken should run first when the token
		// changes.
		DeviceTokenTask task = new DeviceTokenTask(mAppContext);
		task.setDeviceToken(deviceToken);
		task.execute(new Void[0]);
	}

	public void setBottomNavigationActivity(BottomNavigationActivity bottomNavigationActivity) {
		// The field is static, so the screen set here is shared across the process until replaced.
		this.bottomNavigationActivity = bottomNavigationActivity;
	}

	/** Builds full Catalog instance **/
	public void setCatalog(JSONObject catalogJSONObject) {
        catalog = new Catalog(catalogJSONObject);
	}

	public void setCatalogList(JSONObject catalogListJsonObject) {
		catalogList = new CatalogList(catalogListJsonObject);
	}

    public void setCurrentActivity(Activity currentActivity) {
        this.mCurrentActivity = currentActivity;
    }

    /** Sets shared preferences used to store booleans  */
    public void initSharedPreferences() {

		// Passing false applies the XML defaults only when they have not been applied before, so
		// user changes survive later calls such as the one from SettingsActivity.
		PreferenceManager.setDefaultValues(mAppContext, R.xml.root_preferences, false);
		//sharedPreferences used for booleans
		defaultSharedPreferences = new PreferenceManager(mAppContext)
				.getSharedPreferences();

		//encrypted sharedPreferences, falls back to plain ones if encryption is unavailable
		if (sharedPreferences == null) {
			// The encrypted store is built only once per process; later calls find
			// sharedPreferences set and only redo the defaults and the tutorial copy below.
			KeyGenParameterSpec keyGenParameterSpec =
					new KeyGenParameterSpec.Builder(AppConfig.MASTER_KEY_ALIAS,
							KeyProperties.PURPOSE_ENCRYPT|KeyProperties.PURPOSE_DECRYPT)
							.setBlockModes("GCM").setEncryptionPaddings("NoPadding")
							.setKeySize(AppConfig.MASTER_KEY_SIZE)
							.build();
			try {
				MasterKey mainKeyAlias =
						new MasterKey.Builder(mAppContext)
								.setKeyGenParameterSpec(keyGenParameterSpec)
								.build();

				// Create a file with this name, or replace an entry in the file
				// that has this name.
				SharedPreferences sharedPreferences =
						EncryptedSharedPreferences.create(
								mAppContext,
								"com.routemotion.pelnovel",
								mainKeyAlias,
								EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
								EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
						);
				// Assigned only after creation succeeds, so a security or IO failure leaves the
				// field null for the fallback below.
				this.sharedPreferences = sharedPreferences;
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Falls back to plain default preferences so getSharedPreferences still returns a store.
		if (sharedPreferences == null) {
			FirebaseCrashlytics.getInstance().log("sharedPreferences was null! Unable to use EncryptedSharedPreferences, we tried with normal SharedPreferences");
			sharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(this);
		}
		if (sharedPreferences != null && defaultSharedPreferences != null) {
			boolean tutorialActive = defaultSharedPreferences.getBoolean("tutorialActiveKey", false);
			// Copies the tutorial switch from the settings screen's store into the main store.
			sharedPreferences.edit().putBoolean("tutorialActiveKey", tutorialActive).commit();
		}
    }

	public void setDeviceToken(String newToken) {
		deviceToken = newToken;
		// Persisted under the key getRegistrationId reads at the next start.
		SharedPreferences.Editor editor = getSharedPreferences().edit();
		editor.putString("registration_id", deviceToken);
		editor.commit();
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// set the default tag if tag is empty
		req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
		// The queue is created on first use by getRequestQueue.
		getRequestQueue().add(req);
	}

    /** Loads full dump file from disk and prepares internal catalog **/
    public boolean loadCatalogDump() {

        boolean exceptionOccured = false;
        ObjectInputStream inputStream = null;

        try {
            // Reads the dump written by saveCatalogDump, saveCatalogState or
            // installCatalogFromAssets.
            FileInputStream fis = openFileInput("full_dump.dmp");
            inputStream = new ObjectInputStream(fis);
            catalog = (Catalog) inputStream.readObject();
            inputStream.close();

            // Fill in anything that the version of the stored dump lacks.
			catalog.createMissingStructures();
			catalog.setCurrentContentLanguage();
            catalog.loadOrderedArrays();
			catalog.loadDictionaries();
			catalog.regenerateSensibleLocations();



		} catch (FileNotFoundException e) {
            exceptionOccured = true;
            e.printStackTrace();
        } catch (IOException e) {
            exceptionOccured = true;
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (inputStream != null)
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            exceptionOccured = true;
        }
        // A missing or unreadable file leaves an empty Catalog in place rather than the old or a
        // null one.
        if (exceptionOccured) {
            catalog = new Catalog();
            exceptionOccured = false;
        }

	return exceptionOccured;
    }

    /**
     * Commits current catalog state to disk (called when an update occurs)
     */
    public void saveCatalogState() {
        // Only logs which thread called, and only when LOG is true; the write below runs on the
        // calling thread either way.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (LOG) Log.d(TAG, "on Main UI Thread (Commit Catalog State)");
        } else {
            if (LOG) Log.d(TAG, "NOT on Main UI Thread (Commit Catalog State)");
        }
        //try to save it to disk
        FileOutputStream fileOutputStream;
        try {
            fileOutputStream = openFileOutput("full_dump.dmp", 0);
            ObjectOutputStream outputStream = new ObjectOutputStream(fileOutputStream);
            outputStream.writeObject(catalog);
            outputStream.close();
            fileOutputStream.close();

			// Recording the current version makes installCatalogFromAssets keep this dump instead
			// of overwriting it with the shipped one.
			lastInstalledCatalogForAppVersion = versionName;
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString("licappver", versionName);
			editor.commit();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

	public AppLifecycleCallback getAppLifecycleCallback() {
		return appLifecycleCallback;
	}

	public BottomNavigationActivity getBottomNavigationActivity() {
		return bottomNavigationActivity;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Obtain the FirebaseAnalytics instance.
		mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Log.d(getClass().getCanonicalName(), (LOG ? "Debug" : "Release"));

		updateFromGplFlag();

		// Register the lifecycle callback
		appLifecycleCallback = new AppLifecycleCallback();
		registerActivityLifecycleCallbacks(appLifecycleCallback);

		StrictModeUtils.allowDiskAccess();
		StrictModeUtils.enableStrictMode();
		StrictModeUtils.disableStrictMode();

		// Must come before the lines below, which read mAppContext and sharedPreferences that it
		// sets.
		initialize();

		StrictModeUtils.restoreStrictMode();

		// Starts with an empty tracker; loadRootAreaDownloadStatus can later replace it with the
		// saved one.
		rootAreaDownloadForOfflineRequestStatus = new DownloadRequestTracker();

		WindowManager wm = (WindowManager) mAppContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		displaySize = new Point();
		display.getSize(displaySize);

		// Read after initialize opened the store; 0 stays when no catalog version was ever
		// recorded.
		lastInstalledCatalogForAppVersion = sharedPreferences.getString("licappver", "0");

		// Needs deviceToken, loaded at the end of initialize.
		sendTokenToServerIfNeeded();

		// Firebase requires this before any other use of the database instance; the lookups below
		// and syncMemberData come after it.
		FirebaseDatabase.getInstance().setPersistenceEnabled(true);

		// Only on the first start of this install is member data pulled back, once anonymous
		// sign-in succeeds; syncMemberData stores it under the device id in encrypted form.
		if (firstLaunch) {
			firebaseAuthTask.addOnCompleteListener(new OnCompleteListener() {
				@Override
				public void onComplete(Task task) {
					if (task.isSuccessful()) {
						// Sign in success, restore the member data stored for this device
						Log.d(TAG, "signInAnonymously:success");
						FirebaseAuth.getInstance().getCurrentUser().getUid();

						final DatabaseReference memberDataNode = FirebaseDatabase.getInstance().getReference("prefs/wtc/" + deviceId);

						if (memberDataNode != null) {
							memberDataNode.addListenerForSingleValueEvent(new ValueEventListener() {
								@Override
								public void onCancelled(DatabaseError databaseError) {
								}

								@Override
								public void onDataChange(DataSnapshot dataSnapshot) {
									Gson gson = new Gson();
									String json = dataSnapshot.getValue(String.class);
									if (json != null) {
										try {
											// Decrypts with the same StringCipher used by
											// syncMemberData; a value that fails to decrypt or
											// parse is logged and ignored.
											MemberData memberDataLocal = gson.fromJson(StringCipher.decrypt(json), MemberData.class);
											MembershipManager.getSharedMembership().applyMemberData(memberDataLocal);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}
							});
						}

					} else {
						// If sign in fails, log it.
						Log.w(TAG, "signInAnonymously:failure", task.getException());
					}
				}
			});
		}
	}

	/**
	 * App version whose catalog dump was last installed or saved; 0 until onCreate loads it, or
	 * when nothing was recorded.
	 */
	private String lastInstalledCatalogForAppVersion = "0";

	private SharedPreferences sharedPreferences = null;

	/**
	 * Seconds since the epoch of the last refresh canRefreshContent allowed.
	 */
	private long lastMemberUpdateCheckTime;

	/**
	 * Throttles the catalog refresh to once every 120 seconds, the interval of the member refresh.
	 * lastMemberUpdateCheckTime (0 at start) holds the time of the last refresh allowed.
	 */
	public boolean canRefreshContent() {
		long nowInSeconds = System.currentTimeMillis() / 1000;
		// For example, last allowed at 1000 and now 1121 gives 121, so refresh is allowed and 1121
		// stored; at 1240 the gap is 119 and the answer is false.
		if (nowInSeconds - lastMemberUpdateCheckTime > 120) {
			lastMemberUpdateCheckTime = nowInSeconds;
			return true;
		}
		return false;
	}

	public void onRestoreAppState(Bundle instanceState) {
	}

	/**
	 * Seconds since the epoch, taken in initialize.
	 */
	private long startupTime;
	/**
	 * True when no last start was stored before this start.
	 */
	private boolean firstLaunch = false;
	private int imageRotatorCounter = 0;
	
	/** days **/
	public int getImageRotatorCounter() {
		return imageRotatorCounter;
	}
	
	/**
	 * Used by initialize to seed deviceToken.
	 */
	public String getRegistrationId() {
		SharedPreferences prefs = getSharedPreferences();
		String registrationId = prefs.getString("registration_id", "");
		// An empty stored id becomes the underscore marker that stands for no token.
		if (registrationId.isEmpty()) {
			return "_";
		}
		return registrationId;
	}

	public RequestQueue getRequestQueue() {
		// Built lazily with the application context, so it is not tied to any activity.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(mAppContext);
		}
		return mRequestQueue;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	/**
	 * Checks for the presence of internet connectivity
	 * @return True, if connectivity is established
	 */
	public boolean hasInternetConnection() {
		// Blocks the calling thread for up to the 2 second connect timeout, and Android rejects
		// network calls on the main thread, so UI code should use checkInternetConnection. Success
		// means only that connect returned without an exception; no response is read.
		HttpURLConnection urlc = null;
		boolean success = true;
		try{
			urlc = (HttpURLConnection) (new URL("http://httpbin.org/get").openConnection());
			urlc.setInstanceFollowRedirects(true);
			urlc.setRequestMethod("GET");
			urlc.setConnectTimeout(2000);
			urlc.connect();
		} catch (SocketTimeoutException e) {
			success = false;
		} catch (ProtocolException e) {
			e.printStackTrace();
			success = false;
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} finally {
			if(urlc != null) {
				urlc.disconnect();
			}
		}
		return success;
	}

	/** Runs hasInternetConnection on a background thread and hands its result to the main thread. */
	public void checkInternetConnection(final Consumer<Boolean> onResult) {
		// The probe runs on a background executor and the result is posted to the main looper, so
		// onResult may touch views.
		AsyncTask.execute(() -> {
			final boolean connected = hasInternetConnection();
			new Handler(Looper.getMainLooper()).post(() -> onResult.accept(connected));
		});
	}

	public Activity getCurrentActivity() {
		return mCurrentActivity;
	}

	public SharedPreferences getDefaultSharedPreferences() {
		return defaultSharedPreferences;
	}

	public OffersFilter getOffersFilter() {
		// Needs setBottomNavigationActivity to have been called; with no screen set this fails
		// with a null pointer.
		return bottomNavigationActivity.getOffersFilterStatus();
	}

	public FirebaseAnalytics getFirebaseAnalytics() {
		return mFirebaseAnalytics;
	}

	/**
	 * Set in initialize; getInstance returns it.
	 */
	private static AppController mInstance;

	private String gotoSection = null;
	private String gotoTarget = null;

	/**
	 * Created and registered in onCreate.
	 */
	private AppLifecycleCallback appLifecycleCallback = null;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	public String languageToUse = "en";
	public String defaultLanguage = null;

    private Activity mCurrentActivity = null;

	private FirebaseAuth mAuth;
    
	public void syncMemberData(final MemberData memberData) {
        // Runs after sign-in completes, at once if it already has; if sign-in failed, nothing is
        // written.
        firebaseAuthTask.addOnCompleteListener(new OnCompleteListener() {
            @Override
            public void onComplete(Task task) {
                if (task.isSuccessful()) {
					// Encrypts the member data JSON with the cipher onCreate uses to read it back;
					// an encryption error is logged and the write skipped.
					if (memberData != null) {
						Gson gson = new Gson();
						String json = gson.toJson(memberData);
						String encryptedStr = null;
						try {
							encryptedStr = StringCipher.encrypt(json);
							FirebaseDatabase.getInstance().getReference("prefs/wtc/" + deviceId).setValue(encryptedStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// A null member clears the stored node for this device.
						FirebaseDatabase.getInstance().getReference("prefs/wtc/" + deviceId).setValue(null);
					}
                }
            }
        });
	}

    public void refreshBottomNavigation() {
	    // Does nothing when no bottom navigation screen is registered.
	    if (bottomNavigationActivity != null) {
	        bottomNavigationActivity.refreshTopFragment();
        }
    }
}
