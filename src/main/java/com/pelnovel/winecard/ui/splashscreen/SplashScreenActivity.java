/*
 * Runs app startup: saves notification extras from the launching intent, drops a repeated launcher
 * start, shows the splash layout and, chosen by a config flag, runs either a catalog dump or
 * StartupCheckTask. StartupCheckTask checks the stored catalog and resources, loads the local
 * catalog and, when online, posts its summary to the cacfu service; a reply that lists elements to
 * fetch leads to a second grets request. The success and error paths of these requests end in
 * syncCatalogAndProceed, which either blocks in maintenance mode or rebuilds the catalog and opens
 * the next screen. State is shared through the AppController singleton.
 */
package com.pelnovel.winecard.ui.splashscreen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalogbase.CatalogList;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.StrictModeUtils;
import com.pelnovel.winecard.messaging.PendingNotification;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.tutorial.TutorialIntroActivity;

import app.config.AppConfig;
import launch.LaunchScreen;
import requests.ParamsJsonObjectRequest;
import requests.StringParamsRequest;
import retry.TimeoutRetryPolicy;

import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class SplashScreenActivity extends AppCompatActivity {

    /**
     * Holds the simple name of AppController, not of this activity.
     */
    public static final String TAG = AppController.class.getSimpleName();

    /**
     * Set to the application context in onCreate.
     */
    private Context context;
    protected long downloadId;
    /**
     * Bound in onCreate to the same R.id.progress view as mProgressBar, so hiding either hides
     * both.
     */
    private ProgressBar mDownloadProgressBar;
    private ProgressBar mProgressBar;
    private LinearLayout mUpdatingContentContainer;
    protected DownloadManager manager;
    SharedPreferences prefs;
    AtomicInteger msgId = new AtomicInteger();
    private int totalNumberOfTasks = 0;
    Boolean downloadErrorOccurred = Boolean.FALSE;
    protected HashMap<String, Double> downloadProgress = null;
    protected double totalDownloadLength = 0.0;
    Queue<Object> multimediaToDownloadFileSet = null;

    // Main long-running task
    private class StartupCheckTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set to true by either Volley error listener when the cacfu or grets request fails.
         */
        Boolean errorResponseOccurred = false;

        /** Checked in doInBackground, off the main thread, and read by onPostExecute. */
        Boolean connected = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            Boolean apkCorrupted = false;
            // A corrupted catalog skips the resource check; either check alone is enough to treat
            // the install as corrupted.
            Boolean darkDb = AppController.getInstance().hasCorruptedCatalog();

            if(darkDb){
                apkCorrupted = true;
            } else {
                apkCorrupted = AppController.getInstance().hasCorruptedResources();
            }


            if(apkCorrupted){

                // doInBackground is off the main thread, so the dialog is posted to the UI thread.
                // On this path loadLocalCatalog is skipped and the app can only exit: the task is
                // cancelled, so onPostExecute does not go on to the sync and the next screen.
                cancel(false);
                SplashScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the androidx AlertDialog, unlike the platform AlertDialog used for
                        // the maintenance dialog in syncCatalogAndProceed.
                        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(SplashScreenActivity.this);
                        builder.setMessage(R.string.apk_corrupted_message)
                                .setCancelable(false)
                                .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // The dialog is not cancelable, so this button is the only way
                                    // out; System.exit ends the process without finishing the
                                    // activity first.
                                    System.exit(0);

                               }
                            });
                        androidx.appcompat.app.AlertDialog alert = builder.create();
                        alert.show();
                    }
                });

            } else {
                // The catalog is loaded before the connectivity check, so onPostExecute can read
                // AppController's catalog summary on both the online and the offline path.
                AppController.getInstance().loadLocalCatalog();
                connected = AppController.getInstance().hasInternetConnection();
            }


            return null;
        }

        /**
         * Runs on the main thread after doInBackground and is skipped for a cancelled task, so it
         * is reached only when no corruption was found.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // If connected, check the catalog service for updates; otherwise proceed with the catalog in memory
            FirebaseCrashlytics.getInstance().setCustomKey("isConnectedToInternet",connected);

            if (connected) {

                String url;


                Catalog catPtr = AppController.getInstance().catalog;
                // When no catalog was loaded, this method sends no request and calls neither
                // syncCatalogAndProceed nor openNextScreen.
                if (catPtr != null) {

                    // The casts narrow the summary values to long and int before they are sent as
                    // decimal strings in lu and re; seq is sent as returned.
                    long lastUdtLong = (long) catPtr.getSummary().getLastUpdate();
                    int rootElements = (int) catPtr.getSummary().getRootElements();
                    int curSeq = catPtr.getSummary().getSeq();

                    String fromStore;
                    // The store flag is sent twice, as the sl query value and as the sl body
                    // field.
                    if (AppController.fromGPl) {
                        fromStore = "1";
                    } else {
                        fromStore = "0";
                    }

                    // The base address and API version "1.0" are fixed; version, OS and platform
                    // type are URI-encoded, and sl needs no encoding as it is only "0" or "1".
                    url = String.format("%s/%s/cat/cacfu?v=%s&o=%s&pt=%s&sl=%s", "https://catalog.example/cat_api", "1.0", Uri.encode(AppController.versionName), Uri.encode(AppController.osVersion), Uri.encode(AppController.platformType), fromStore);

                    // The body repeats version, OS and store flag, adds model name and Android
                    // platform type, the local summary (lu, re, sq) and the device id, token and
                    // language; ta is always "0" here.
                    Map<String, String> postParams = new HashMap<>();
                    postParams.put("v", AppController.versionName);
                    postParams.put("o", AppController.osVersion);
                    postParams.put("p", AppController.modelName);
                    postParams.put("pt", AppController.ptypeAndroid);
                    postParams.put("ta", "0");
                    postParams.put("lu", Long.toString(lastUdtLong));
                    postParams.put("re", Integer.toString(rootElements));
                    postParams.put("sq", Integer.toString(curSeq));
                    postParams.put("devid", AppController.deviceId);
                    postParams.put("devtok", AppController.deviceToken);
                    postParams.put("devlan", AppController.curLanguage);
                    postParams.put("sl", fromStore);

                    // prepare the Request
                    Request<JSONObject> catalogListRequest = new ParamsJsonObjectRequest(Request.Method.POST, url, postParams,
                            createResponseListener(), createErrorListener());
                    catalogListRequest.setRetryPolicy(new TimeoutRetryPolicy(10000, 0, 1.0F));

                    // access the RequestQueue through singleton class.
                    AppController.getInstance().addToRequestQueue(catalogListRequest, "connectAndCheckForUpdate");
                }

            }else{

                // Error Case: no Internet connection available
                syncCatalogAndProceed(false);


            }

        }

        /**
         * Any failure of the cacfu request continues startup with the catalog already in memory,
         * so a server or network error never stops the app here.
         */
        private Response.ErrorListener createErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    String dummy = "";
                    dummy = error.getMessage();


                    // We had an error in getting the catalog, but we want to continue initialization, using catalog from memory
                    errorResponseOccurred = true;
                    syncCatalogAndProceed(false);

                }
            };
        }

        /**
         * Handles the cacfu reply in two stages: the returned list is stored, then either the
         * missing elements are fetched from grets or the catalog is reconciled against the list
         * locally.
         */
        private Response.Listener<JSONObject> createResponseListener() {
            return new Response.Listener<JSONObject>() {

                // Shadows the task's createErrorListener inside this listener, so the grets
                // request uses this copy; a grets failure also falls back to the catalog in
                // memory.
                private Response.ErrorListener createErrorListener() {
                    return new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                            String dummy = "";
                            dummy = error.getMessage();

                            errorResponseOccurred = true;

                            // Error Case: no Internet connection available
                            syncCatalogAndProceed( false);
                        }
                    };
                }

                // Applies the root elements returned by grets. Records not in the list are erased,
                // then the summary is resynced, before the save, so the saved catalog and its
                // summary only hold listed elements.
                private Response.Listener<String> createStringResponseListener() {
                    return new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {

                            // Update the local catalog summary from received root elements
                            AppController.getInstance().catalog.updateRootElement(response);

                            // Clean up unused records before permanently saving the catalog
                            AppController.getInstance().catalog.eraseElementsNotInCatalogList();
                            AppController.getInstance().catalog.resyncSummary();


                            // Recompute the new sensible Locations that includes the new elements with position
                            AppController.getInstance().catalog.regenerateSensibleLocations();

                            // Save catalog in a background operation
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppController.getInstance().saveCatalogState();
                                }
                            });

                            // Runs without waiting for the background save, so the next screen can
                            // open while the catalog is still being written.
                            syncCatalogAndProceed(false);
                        }
                    };
                }

                // A null reply skips setCatalogList yet still extracts elements from the current
                // catalog; only a non-null reply with elements to request leads to the grets call.
                @Override
                public void onResponse(JSONObject jResponse) {

                    if(jResponse != null){

                        // Update the local catalog from received JSON Object
                        AppController.getInstance().setCatalogList(jResponse);

                    }

                    // The result is compared as text with "[]", so an empty JSON array string
                    // means nothing needs to be fetched.
                    String elementsToRequest = AppController.getInstance().catalog.extractElementsToBeRequested();

                    if (jResponse != null && !elementsToRequest.equals("[]")) {

                        // If the updated catalog has been validated, request all the root elements from the Web service
                        // The connectivity check runs on a background thread; its result is handed
                        // back to the main thread before the elements are requested.
                        AppController.getInstance().checkInternetConnection(connected -> {

                        // This is the callback parameter, which shadows the task's connected
                        // field; the field keeps the value found in doInBackground.
                        if (connected) {

                            String url;


                            Catalog catPtr = AppController.getInstance().catalog;
                            // As in onPostExecute, a null catalog ends this path without calling
                            // syncCatalogAndProceed.
                            if (catPtr != null) {

                                catPtr.getSummary().getLastUpdate();
                                catPtr.getSummary().getRootElements();
                                catPtr.getSummary().getSeq();

                                // Same base address and version as cacfu but on the grets
                                // endpoint, without the sl query value.
                                url = String.format("%s/%s/cat/grets?v=%s&o=%s&pt=%s", "https://catalog.example/cat_api", "1.0", Uri.encode(AppController.versionName), Uri.encode(AppController.osVersion), Uri.encode(AppController.platformType));

                                Map<String, String> postParams = new HashMap<>();
                                postParams.put("devid", AppController.deviceId);
                                postParams.put("ta", "0");
                                postParams.put("v", AppController.versionName);
                                postParams.put("p", AppController.modelName);
                                postParams.put("pt", AppController.ptypeAndroid);
                                // The element list is sent exactly as extractElementsToBeRequested
                                // returned it.
                                postParams.put("rej", elementsToRequest);

                                // prepare the Request
                                Request<String> rootElementsRequest = new StringParamsRequest(Request.Method.POST, url, postParams,
                                        createStringResponseListener(), createErrorListener());
                                rootElementsRequest.setRetryPolicy(new TimeoutRetryPolicy(10000, 0, 1.0F));

                                // access the RequestQueue through singleton class.
                                AppController.getInstance().addToRequestQueue(rootElementsRequest, "getRootElementsToSync");

                            }

                        } else {

                            // Error Case: no Internet connection available
                            syncCatalogAndProceed(false);

                        }
                        });

                    } else {

                        // Reached when the reply was null or no elements need fetching; the list
                        // read here is the one just stored by setCatalogList, or the earlier one
                        // when the reply was null.
                        CatalogList catalogList = AppController.getInstance().catalogList;
                        Catalog catalog = AppController.getInstance().catalog;

                        // resyncSummaryFromCatalogList runs only for a non-empty list, since &&
                        // short-circuits; only a true result erases unlisted records, regenerates
                        // locations and saves, here on the main thread rather than in the
                        // background.
                        if (catalogList.getElements().size() > 0 && catalog.resyncSummaryFromCatalogList()) {
                            catalog.eraseElementsNotInCatalogList();
                            catalog.regenerateSensibleLocations();
                            AppController.getInstance().saveCatalogState();
                        } else if (catalogList.getSummary().getSeq() != 0
                                && catalogList.getSummary().getSeq() != catalog.getSummary().getSeq()) {
                            catalog.getSummary().setSeq(catalogList.getSummary().getSeq());
                            AppController.getInstance().saveCatalogState();
                        }

                        syncCatalogAndProceed(false);
                    }

                }
            };
        }

    }


    /**
     * Turns notification extras on the launching intent into a PendingNotification held by
     * AppController, removing the read keys from that intent afterwards.
     */
    private void handleLaunchExtras(){


        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // Every extra is logged at debug level, values included.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(AppController.TAG, "Extras received at onCreate:  Key: " + key + " Value: " + value);
            }


            String title = extras.getString("title");
            String body = extras.getString("body");

            // check for coupon_id
            String couponId = null;
            // The coupon extra is removed whenever present, even when no notification is built.
            if(extras.containsKey("coupon"))    {
                couponId = extras.getString("coupon");

                getIntent().removeExtra("coupon");
            }



            // Title and body are removed only when non-empty, but a notification is built whenever
            // both are non-null: title "" with body "x" still yields a notification and leaves the
            // title extra in place.
            if(title != null && title.length() > 0)    {
                getIntent().removeExtra("title");
            }

            if(body != null && body.length() > 0)    {
                getIntent().removeExtra("body");
            }

            if(body != null && title != null)    {

                PendingNotification pn = new PendingNotification(title, body, couponId);

                AppController.getInstance().setExternalRemoteNotification(pn);

            }

        }


    }


    /**
     * Clears AppController's current activity only when it is this instance, so an activity
     * registered later in its own onResume is not wiped when this one pauses or is destroyed.
     */
    private void clearForegroundActivity(){
        Activity currentActivity = AppController.getInstance().getCurrentActivity();
        if(currentActivity != null && currentActivity.equals(this)){
            AppController.getInstance().setCurrentActivity(null);
        }
    }



    private void openNextScreen() {

        // The key defaults to true, so with no stored value the tutorial is shown.
        Boolean tutorialActive = AppController.getInstance().getSharedPreferences().getBoolean("tutorialActiveKey", true);

        mProgressBar.setVisibility(View.GONE);

        if (tutorialActive) {

            Intent mainIntent = new Intent(SplashScreenActivity.this, TutorialIntroActivity.class);


            // With FLAG_ACTIVITY_NO_HISTORY the tutorial leaves the back stack once the user
            // navigates away from it.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(mainIntent);

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


            // Both branches finish the splash, so back never returns to it.
            finish();

        } else {

            startActivity(new Intent(SplashScreenActivity.this, BottomNavigationActivity.class));

            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            finish();

        }
    }


    // Requests the full catalog and dumps it
    private class FullCatalogDumpTask extends AsyncTask<Void, Void, Void> {

        /**
         * The context passed in, here the activity, handed to saveCatalogDump with the reply.
         */
        private Context mCallingContext;

        public FullCatalogDumpTask(Context context){
            mCallingContext = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Only builds and queues the request; the network call and the listeners run through
         * Volley, so this returns at once.
         */
        @Override
        protected Void doInBackground(Void... params) {

            String url;


            // The device id is sent both as the d query value and as the d body field.
            url = String.format("%s/%s/adm/gfcfd?v=%s&o=%s&pt=%s&d=%s",  "https://catalog.example/cat_api",  "1.0", Uri.encode(AppController.versionName), Uri.encode(AppController.osVersion), Uri.encode(AppController.platformType), AppController.deviceId);

            Map<String, String> postParams = new HashMap<>();
            postParams.put("d", AppController.deviceId);
            // ta is "1" only when the test-device flag in AppConfig is set.
            postParams.put("ta", AppConfig.kForceTestDeviceActive ? "1" : "0");


            ParamsJsonObjectRequest jsObjRequest = new ParamsJsonObjectRequest( Request.Method.POST,     url,     postParams,  createResponseListener(), createErrorListener());

            AppController.getInstance().addToRequestQueue(jsObjRequest, "getFullCatalogForDumping");


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

        }


        /**
         * Errors are ignored; neither listener of this task calls syncCatalogAndProceed or
         * openNextScreen.
         */
        private Response.ErrorListener createErrorListener() {
            return new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {


                }
            };
        }


        /**
         * The reply is passed with the stored context to saveCatalogDump on the application object
         * cast to AppController.
         */
        private Response.Listener<JSONObject> createResponseListener() {
            return new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jObj) {

                    // Serialize and dump the received catalog
                    Context localCtx = FullCatalogDumpTask.this.mCallingContext;
                    ((AppController) (SplashScreenActivity.this.getApplication())).saveCatalogDump(jObj, localCtx);

                }
            };
        }

    }




    /**
     * Final startup gate. A startability value of 1 or 2 blocks the app with a maintenance dialog.
     * Otherwise the in-memory catalog structures are rebuilt and the next screen opens, also when
     * local multimedia is still missing.
     */
    private void syncCatalogAndProceed(boolean updateMultimediaFromServer) {


            Catalog catalog = AppController.getInstance().catalog;
            double startabilityStatus = catalog.getAppSettingsObject().getStartabilityAnd();
            // The double is compared with the float literals 1.00f and 2.00f, which convert
            // exactly, so only values of exactly 1.0 or 2.0 block: 0, 1.5 or 3 go on to the next
            // screen.
            if(startabilityStatus == 2.00f || startabilityStatus == 1.00f) {


                // Maintenance mode: show alert and shut down
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Service temporarily unavailable!")
                        .setMessage("We're currently down for maintenance, apologize for the inconvenience! Normal service will be restored soon.")
                        .setCancelable(false)
                        .setPositiveButton(R.string.close,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Terminate the application after user confirmation
                                        finishAffinity();
                                        // finishAffinity first finishes this activity and those
                                        // below it in the same task, then System.exit ends the
                                        // process.
                                        System.exit(0);
                                    }
                                });
                AlertDialog alert = builder.create();
                alert.show();

            }
            else {

                // Runs on every start that passes the gate, after a sync, after a failed request
                // or offline alike, so the structures built here always come from the catalog in
                // memory.
                catalog.createMissingStructures();

                catalog.loadOrderedArrays();
                catalog.loadDictionaries();
                catalog.regenerateSensibleLocations();

                // Check which multimedia files are missing locally
                StrictModeUtils.enableStrictMode();
                // inspectMissingLocalMultimedia runs between the disable and restore calls of
                // StrictModeUtils.
                StrictModeUtils.disableStrictMode();
                catalog.inspectMissingLocalMultimedia();
                StrictModeUtils.restoreStrictMode();



                // Missing multimedia is not downloaded here: continue with the local files
                catalog.updateRootAreasDownloadStatus();
                openNextScreen();


            }  }




    @Override
    protected void onCreate(Bundle savedInstanceState) {

        LaunchScreen.install(this);


        super.onCreate(savedInstanceState);

        // Extras are saved before the repeated-launch check, so notification data is kept even
        // when this instance finishes at once.
        handleLaunchExtras();


        // A launcher start (MAIN action, LAUNCHER category) of an activity that is not its task's
        // root means a task is already running; finishing shows that task instead of running
        // startup again.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN))


        {
            finish();
            return;
        }

        View decorView = getWindow().getDecorView();
        // Hide the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.splash_screen_activity);

        context = this.getApplicationContext();

        mProgressBar = (ProgressBar)findViewById(R.id.progress);
        mProgressBar.setVisibility(View.VISIBLE);

        // Read here together with the splash drawable's intrinsic size; none of these three values
        // is used further in this method.
        int screenWidth = AppController.getInstance().displaySize.x;



        ImageView splashImage = (ImageView) findViewById(R.id.splashScreenBackground);

        Drawable imgDraw = getResources().getDrawable(R.drawable.wtj_splash_screen_initial_scroll_long);
        int intrinsicW = imgDraw.getIntrinsicWidth();
        int intrinsicH = imgDraw.getIntrinsicHeight();

        mDownloadProgressBar = (ProgressBar)findViewById(R.id.progress);

        // The branches are exclusive: with the dump flag set, StartupCheckTask is never started
        // and no next screen opens from this method.
        if(AppConfig.kGenerateSerializedFullDump){
            // Alternative dump to JSON ASCII activity
            new FullCatalogDumpTask(SplashScreenActivity.this).execute();
        }
        else {

            mDownloadProgressBar.setVisibility(View.VISIBLE);

            // Execute Startup Check
            StartupCheckTask startupCheckTask = new StartupCheckTask();
            // Both names refer to the same task object, which is executed once, as an AsyncTask
            // allows.
            StartupCheckTask startupTimerTask = startupCheckTask;

            startupTimerTask.execute();
        }
    }


    @Override
    protected void onDestroy() {
        clearForegroundActivity();
        super.onDestroy();

    }


    /**
     * Applies the handleLaunchExtras steps to the new intent, but removals act on getIntent(), the
     * intent still held by the activity, and the coupon extra is left in place.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Look for notification data in the extras
        Bundle extras = intent.getExtras();

        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(AppController.TAG, "Extras received at onNewIntent:  Key: " + key + " Value: " + value);
            }


            String title = extras.getString("title");
            String body = extras.getString("body");


            // check for coupon_id
            String couponId = null;
            if(extras.containsKey("coupon"))    {
                couponId = extras.getString("coupon");
            }

            // check for coupon_id
            if(extras.containsKey("coupon"))    {
                couponId = extras.getString("coupon");
            }


            if(title != null && title.length() > 0)    {
                getIntent().removeExtra("title");
            }

            if(body != null && body.length() > 0)    {
                getIntent().removeExtra("body");
            }

            if(body != null && title != null) {


                PendingNotification pn = new PendingNotification(title, body, couponId);

                AppController.getInstance().setExternalRemoteNotification(pn);

            }

        }


    }





    /**
     * Clears the current-activity slot before the pause completes; onResume sets it again.
     */
    @Override
    protected void onPause() {


        clearForegroundActivity();

        super.onPause();

    }


    @Override
    protected void onRestart() {

        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this screen as AppController's current activity; clearForegroundActivity
        // undoes it on pause or destroy.
        AppController.getInstance().setCurrentActivity(SplashScreenActivity.this);

        // Explicit Event Reporting / Current screen (activity)
        String activityName = AppUtils.getStringByName(this.getClass().getSimpleName(), this);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, activityName);
        AppController.getInstance().onRestoreAppState(bundle);
        AppController.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);


    }






}
