/*
 * Sends the device's push token and identity fields to the server, and records in shared
 * preferences whether that worked. The token must be supplied with setDeviceToken before the task
 * executes, because doInBackground reads it to build the POST body. The request is queued and the
 * method returns. The listeners then set the "sentTokenToServer" flag to true on any JSON
 * response, or to false on a network or parse error.
 */
package com.pelnovel.winecard.connections.operations;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.utils.StrictModeUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

//Registers the device token on the server

public class DeviceTokenTask extends AsyncTask<Void,Void,Void> {

    /**
     * Null until setDeviceToken is called. Setting it after execute may not affect a request
     * already built.
     */
    private String deviceToken = null;
    private Context mCallingContext = null;

    public DeviceTokenTask(Context callingContext){
        mCallingContext = callingContext;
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


        Catalog currentCatalog  = AppController.getInstance().catalog;

        if(currentCatalog != null){
            currentCatalog.getSummary().getLastUpdate();
            currentCatalog.getSummary().getSeq();
        }

        // Unlike the catalog and member tasks, the query here carries no sl flag, and the body
        // carries no catalog summary values.
        String url_base = String.format("%s/%s/cat/tat?v=%s&o=%s&pt=%s","https://api.service.example/cat_api","1.0", encodedVersion,encodedOs, encodedPlatform);


        Map<String,String> postVars = new HashMap<String,String>();

        postVars.put("devlan",AppController.curLanguage); //get language
        // Put into the body as is, so it is null if setDeviceToken was never called.
        postVars.put("devtok",deviceToken); //device token
        postVars.put("devid",AppController.deviceId); //device id
        postVars.put("pt",AppController.ptypeAndroid); //platform type
        postVars.put("p",AppController.modelName); //name
        postVars.put("v",AppController.versionName); //version


        //make the request
        ParamsJsonObjectRequest deviceTokenRequest = new ParamsJsonObjectRequest(Request.Method.POST, url_base, postVars, createResponseListener(),createErrorListener());
        //set the timeout, no retries
        deviceTokenRequest.setRetryPolicy(new TimeoutRetryPolicy(30000, 0 /*retrys*/, 1 /*backoff mul*/));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(deviceTokenRequest, "transferDeviceToken");

        // Returns right after enqueueing. The preference flag is written later by one of the
        // listeners.
        return null;    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                StrictModeUtils.enableStrictMode();
                StrictModeUtils.disableStrictMode();
                // commit writes the flag synchronously on the calling thread, between the
                // StrictModeUtils calls. A false value records that the token still needs sending.
                AppController.getInstance().getSharedPreferences().edit().putBoolean("sentTokenToServer", false).commit();
                StrictModeUtils.restoreStrictMode();

            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                StrictModeUtils.enableStrictMode();
                StrictModeUtils.disableStrictMode();
                // The response body is not inspected. Any JSON object that parses marks the token
                // as sent.
                AppController.getInstance().getSharedPreferences().edit().putBoolean("sentTokenToServer", true).commit();
                StrictModeUtils.restoreStrictMode();

            }
        };
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }


    /**
     * Must be called before execute, since doInBackground reads the field when it builds the POST
     * body.
     */
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }


}
