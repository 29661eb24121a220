/*
 * Checks the stored catalog against the server and, when needed, pulls changed root elements into
 * it. doInBackground only posts the local catalog summary to the check endpoint and returns. The
 * response listener stores the returned catalog list and asks the catalog which elements must be
 * fetched. If none must be fetched, it resyncs the local catalog from the list. Otherwise it
 * checks connectivity and posts a second request whose listener merges the elements. Results go
 * only to the delegate, and isMustRefreshUI tells it whether the catalog's in-memory structures
 * were rebuilt.
 */
package com.pelnovel.winecard.connections.operations;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalogbase.CatalogList;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import requests.StringParamsRequest;
import retry.TimeoutRetryPolicy;

public class CatalogUpdateTask extends AsyncTask<Void,Void,Void> {
    /**
     * Gets the outcome of the run. The callbacks come from the Volley listeners, not from
     * onPostExecute, because doInBackground returns before the server answers.
     */
    public ActivationCallback delegate = null;
    private BottomNavigationActivity mBottomNavigationActivity = null;
    /**
     * Set only inside the listeners, so it is meaningful only once a delegate callback has fired.
     * It starts false for each new task.
     */
    private boolean mustRefreshUI = false;
    private Integer errorCode = 1;

    public CatalogUpdateTask(ActivationCallback activationDelegate){

        delegate = activationDelegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }



    @Override
    protected Void doInBackground(Void... params) {

        //build the final query
        String encodedPlatform=Uri.encode(AppController.platformType);
        String encodedVersion = Uri.encode(AppController.versionName);
        String encodedOs = Uri.encode(AppController.osVersion);

        Catalog currentCatalog = AppController.getInstance().catalog;
        //nothing to check without a catalog
        if(currentCatalog == null){
            // Nothing is enqueued on this path, so neither delegate callback fires for this run.
            return null;
        }
        // These three summary values are sent as lu, re and sq, so the server gets the local
        // catalog's last update, root element count and sequence.
        long lu = (long) currentCatalog.getSummary().getLastUpdate();
        int re = (int) currentCatalog.getSummary().getRootElements();
        int sq = currentCatalog.getSummary().getSeq();

        // Version, OS and platform are URI-encoded for the query string, while the POST body
        // repeats the raw values. sl is "1" when fromGPl is true and "0" otherwise, in both
        // places.
        String url_base = String.format("%s/%s/cat/cacfu?v=%s&o=%s&pt=%s&sl=%s", "https://api.service.example/cat_api", "1.0", encodedVersion,encodedOs, encodedPlatform,AppController.fromGPl?"1":"0");

        Map<String,String> postVars = new HashMap<String,String>();
        postVars.put("v",AppController.versionName); //version
        postVars.put("o",AppController.osVersion); //os version
        postVars.put("p", AppController.modelName); //name
        postVars.put("pt",AppController.ptypeAndroid); //platform type
        postVars.put("ta","0"); //android, not tablet
        postVars.put("lu",Long.toString(lu)); //last update
        postVars.put("re",Integer.toString(re)); //root elements
        postVars.put("sq",Integer.toString(sq)); //squence
        postVars.put("devid",AppController.deviceId); //device id
        postVars.put("devtok",AppController.deviceToken);
        postVars.put("devlan",AppController.curLanguage); //get language
        postVars.put("sl",AppController.fromGPl?"1":"0");

        //make the request
        ParamsJsonObjectRequest catalogListRequest = new ParamsJsonObjectRequest(Request.Method.POST, url_base, postVars, createResponseListener(),createErrorListener());
        //set the timeout, no retries
        catalogListRequest.setRetryPolicy(new TimeoutRetryPolicy(10000, 0 /*retrys*/, 1 /*backoff mul*/));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(catalogListRequest, "newReleasePublished");

        // Returning here completes the AsyncTask at once. onPostExecute therefore runs before the
        // response, and the listeners deliver the real result later.
        return null;

    }



    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                        String errorMessage = error.getMessage();
                        delegate.onFailure(CatalogUpdateTask.this);
                    }
        };
    }

    /**
     * Handles the check response in two ways. An empty element list, shown by "[]", or a null
     * response finishes locally. A non-empty list starts the element download.
     */
    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //response is the new catalog if not null
                if (response != null) AppController.getInstance().setCatalogList(response);
                //prepare a list of elements to be requested, if any.
                final String elementsToBeRequested = AppController.getInstance().catalog.extractElementsToBeRequested();
                //if the list is empty no need to proceed. Proceed also if response is null
                if(response == null || elementsToBeRequested.equals("[]")){

                    // When the response was null, setCatalogList was skipped, so this is whatever
                    // catalog list was stored before.
                    CatalogList cl = AppController.getInstance().catalogList;
                    Catalog currentCatalog = AppController.getInstance().catalog;

                        // Resync is attempted only when the list has elements. Its boolean result
                        // decides whether erasing and rebuilding happen. Because &&
                        // short-circuits, an empty list never calls resyncSummaryFromCatalogList.
                        if(cl.getElements().size() > 0 && currentCatalog.resyncSummaryFromCatalogList()){
                            // The OR keeps a true already set on this task. The erase call still
                            // runs whenever the left side is false.
                            mustRefreshUI = mustRefreshUI || currentCatalog.eraseElementsNotInCatalogList();

                            if(mustRefreshUI) {

                                // Locations are regenerated before the save is queued and before
                                // the structure rebuild below.
                                currentCatalog.regenerateSensibleLocations();

                                //save to disk
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppController.getInstance().saveCatalogState();
                                    }
                                });

                                // These four calls rebuild the catalog's derived in-memory data.
                                // The save was queued through AsyncTask.execute, which uses
                                // AsyncTask's serial executor, so it can overlap this rebuild.
                                AppController.getInstance().catalog.createMissingStructures();
                                AppController.getInstance().catalog.loadOrderedArrays();
                                AppController.getInstance().catalog.loadDictionaries();
                                AppController.getInstance().catalog.updateRootAreasDownloadStatus();
                            }
                        }
                         else if(cl.getSummary().getSeq() != 0 && cl.getSummary().getSeq() != currentCatalog.getSummary().getSeq()) {
                            // Only the sequence number is copied when the structure needs no
                            // resync. For example, list seq 7 with local seq 5 sets local to 7 and
                            // saves. A list seq of 0 is ignored.
                            currentCatalog.getSummary().setSeq(cl.getSummary().getSeq());

                            //save to disk
                            AsyncTask.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppController.getInstance().saveCatalogState();
                                }
                            });
                        }



                    // Reported as success whether or not anything changed. The delegate tells the
                    // cases apart through isMustRefreshUI.
                    delegate.onSuccess(CatalogUpdateTask.this);
                }
                //if the list is not empty, proceed to request the elements
                else{

                    // The connectivity check runs on a background thread; its result is handed
                    // back to the main thread before the elements are requested.
                    AppController.getInstance().checkInternetConnection(internetAvailable -> {


                    // Without connectivity the run ends in onFailure, and no element request is
                    // made.
                    if(internetAvailable) {

                        //build the final query
                        String encodedVersion = Uri.encode(AppController.versionName);
                        String encodedOs = Uri.encode(AppController.osVersion);

                        Catalog currentCatalog = AppController.getInstance().catalog;

                        // If the catalog is null by the time connectivity is known, no request is
                        // sent and the delegate is not called.
                        if (currentCatalog != null) {
                            currentCatalog.getSummary().getLastUpdate();
                            currentCatalog.getSummary().getRootElements();
                            currentCatalog.getSummary().getSeq();

                            // Unlike the check request, this endpoint's query has no sl parameter.
                            String url_base = String.format("%s/%s/cat/grets?v=%s&o=%s&pt=%s", "https://api.service.example/cat_api", "1.0", encodedVersion, encodedOs, Uri.encode(AppController.platformType));

                            Map<String, String> postVars = new HashMap<String, String>();
                            postVars.put("devid", AppController.deviceId); //device id
                            postVars.put("ta", "0"); //android, not tablet
                            postVars.put("v", encodedVersion); //version
                            postVars.put("o", encodedOs); //os version
                            postVars.put("p", AppController.modelName); //name
                            postVars.put("pt", AppController.ptypeAndroid); //platform type
                            // rej carries the string from extractElementsToBeRequested unchanged,
                            // the same value that was tested against "[]".
                            postVars.put("rej", elementsToBeRequested);


                            //make the request
                            StringParamsRequest rootElementsRequest = new StringParamsRequest(Request.Method.POST, url_base, postVars, createRootElementsListener(), createErrorListener());
                            //set the timeout, no retries
                            rootElementsRequest.setRetryPolicy(new TimeoutRetryPolicy(10000, 0 /*retrys*/, 1 /*backoff mul*/));
                            // Adding request to request queue
                            AppController.getInstance().addToRequestQueue(rootElementsRequest, "getRootElementsToSync");
                        }

                    }
                    else delegate.onFailure(CatalogUpdateTask.this);
                    });
                }

            }

            // Merges the downloaded root elements into the catalog. The response string goes
            // straight to updateRootElement. Then come the erase, the summary resync and location
            // regeneration, in that order. Last, it queues a save and rebuilds the derived
            // structures, as the resync branch above does.
            private Response.Listener<String> createRootElementsListener() {
                return new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        AppController.getInstance().catalog.updateRootElement(response);
                        boolean eraseTriggeredUIUpdate = AppController.getInstance().catalog.eraseElementsNotInCatalogList();
                        //do the super-sync
                        AppController.getInstance().catalog.resyncSummary();

                        AppController.getInstance().catalog.regenerateSensibleLocations();

                        //save to disk
                        AsyncTask.execute(new Runnable() {
                            @Override
                            public void run() {
                                AppController.getInstance().saveCatalogState();
                            }
                        });

                        AppController.getInstance().catalog.createMissingStructures();
                        AppController.getInstance().catalog.loadOrderedArrays();
                        AppController.getInstance().catalog.loadDictionaries();
                        AppController.getInstance().catalog.updateRootAreasDownloadStatus();
                        // Set to true unconditionally before onSuccess, so the delegate always
                        // sees that a refresh is needed after elements were merged.
                        mustRefreshUI = true;
                        delegate.onSuccess(CatalogUpdateTask.this);
                    }
                };
            }
        };
    }




    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);


    }


    /**
     * Read by the delegate inside onSuccess or onFailure. Before a callback it still holds its
     * initial false.
     */
    public boolean isMustRefreshUI() {
        return mustRefreshUI;
    }


}
