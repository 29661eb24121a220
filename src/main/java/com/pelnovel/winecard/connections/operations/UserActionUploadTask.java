/*
 * Posts one recorded user action, together with the device identity fields, to the user-action
 * endpoint. The action is fixed at construction. doInBackground copies its fields into the POST
 * body, queues the request and returns. The listeners then report back to the delegate and record
 * failures in errorOccurred for it to read.
 */
package com.pelnovel.winecard.connections.operations;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.UserActions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

/**
 * Uploads one recorded user action and reports to the delegate: onSuccess for any JSON response,
 * onFailure on a network or parse error (isErrorOccurred is then true).
 */
public class UserActionUploadTask extends AsyncTask<Void, Void, Void> {
    public ActivationCallback delegate;
    private UserActions userAction;
    private boolean errorOccurred = false;
    /**
     * Stays at -1 because neither listener assigns it. Failure is reported only through
     * errorOccurred.
     */
    private int errorCode = -1;


    public UserActionUploadTask(UserActions ua, ActivationCallback delegate) {
        userAction = ua;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {

        //build the final query
        String encodedPlatform = Uri.encode(AppController.platformType);
        String encodedVersion = Uri.encode(AppController.versionName);
        String encodedOs = Uri.encode(AppController.osVersion);

        String url_base = String.format("%s/%s/usr/usa?v=%s&o=%s&pt=%s", "https://api.service.example/usr_api", "1.0", encodedVersion, encodedOs, encodedPlatform);

        //generate the object from the parameter
        int at_enum_at_server = userAction.getActionType();
        String dk = userAction.getDestinationKey();
        // The cast truncates toward zero. An executed-at value of 1500000000.7 is sent as
        // "1500000000".
        long ea = (long) userAction.getExecutedAt();
        String token = userAction.getTokenKey();
        String otj = userAction.getActionObjectJson();
        String member_token = userAction.getMemberToken();


        //prepare post variables
        Map<String, String> postVars = new HashMap<String, String>();
        postVars.put("v", encodedVersion); //version
        postVars.put("o", encodedOs); //os version
        postVars.put("p", AppController.modelName); //name
        postVars.put("pt", AppController.ptypeAndroid); //platform type
        postVars.put("devid", AppController.deviceId); //device id

        postVars.put("act", Integer.toString(at_enum_at_server));
        // dk and mt are left out of the body when null, while at and aoj are always put, even when
        // null.
        if (dk != null) postVars.put("dk", dk);
        postVars.put("ea", Long.toString(ea));
        postVars.put("at", token);
        postVars.put("aoj", otj);
        if (member_token != null) postVars.put("mt", member_token);

        //make the request
        ParamsJsonObjectRequest userActionsRequest = new ParamsJsonObjectRequest(Request.Method.POST, url_base, postVars, createResponseListener(), createErrorListener());
        //set the timeout, no retries
        userActionsRequest.setRetryPolicy(new TimeoutRetryPolicy(10000, 0 /*retrys*/, 1 /*backoff mul*/));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(userActionsRequest, "transferDeviceToken");

        return null;
    }


    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Set before the callback, so the delegate sees true when it calls isErrorOccurred
                // inside onFailure.
                errorOccurred = true;
                delegate.onFailure(UserActionUploadTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                delegate.onSuccess(UserActionUploadTask.this);
            }
        };
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }


    /**
     * The delegate receives only the task, so this is how it reaches the action that was uploaded
     * or failed.
     */
    public UserActions getUserAction() {

        return userAction;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }


    public int getErrorCode() {
        return errorCode;
    }


}
