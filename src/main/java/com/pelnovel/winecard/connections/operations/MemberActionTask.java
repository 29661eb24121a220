/*
 * Sends one recorded MemberActions entry to the member API on behalf of a member, as a POST of the
 * action's fields plus device and app details. doInBackground reads the action and the member
 * token, queues the request on the AppController queue and returns at once. The listeners then
 * report the outcome to the ActivationCallback with this task, which also exposes the action it
 * sent. A transport failure sets errorOccurred, while a reply sets errorCode, which picks
 * onSuccess or onFailure.
 */
package com.pelnovel.winecard.connections.operations;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.Member;
import com.pelnovel.winecard.common.datamodel.catalog.MemberActions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

public class MemberActionTask extends AsyncTask<Void, Void, Void>{
    /**
     * Called from both listeners without a null check.
     */
    public ActivationCallback delegate;
    private MemberActions memberAction;
    private Member member;
    /**
     * True only after a transport error; a failed reply leaves it false, so the two kinds of
     * failure can be told apart.
     */
    private boolean errorOccurred = false;
    /**
     * Stays -1 until a reply arrives, so a transport failure reports -1, while any reply sets it
     * to at least 1 first.
     */
    private int errorCode = -1;

    public MemberActionTask(Member member, MemberActions memberAction, ActivationCallback callbackListener) {
        this.member = member;
        this.memberAction = memberAction;
        this.delegate = callbackListener;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorOccurred = true;
                delegate.onFailure(MemberActionTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Set before parsing, so a reply whose error_code can't be read ends in onSuccess
                // with code 1.
                errorCode = 1;
                if (response.length() > 0) {
                    try {
                        // check to see if the server returned an error
                        errorCode = response.getInt("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // error codes 0 and 1 are both reported as success
                    switch (errorCode) {
                        case 0:
                            delegate.onSuccess(MemberActionTask.this);
                            break;
                        case 1:
                            delegate.onSuccess(MemberActionTask.this);
                            break;
                        default:
                            // Any other code, for example 2, fails with that code kept in
                            // errorCode.
                            delegate.onFailure(MemberActionTask.this);
                            break;
                    }
                } else {
                    // An empty reply fails but keeps errorCode at 1 and errorOccurred false.
                    delegate.onFailure(MemberActionTask.this);
                }
            }
        };
    }

    @Override
    protected Void doInBackground(Void... params) {
        String encodedPlatformType = Uri.encode(AppController.platformType);
        String encodedVersionName = Uri.encode(AppController.versionName);
        String encodedOsVersion = Uri.encode(AppController.osVersion);

        String memberEndpoint = "https://members.example/mem_api";
        String memberApiVersion = "1.0";
        String memberActionUrl = String.format("%s/%s/mem/mea?v=%s&o=%s&pt=%s",
                memberEndpoint, memberApiVersion, encodedVersionName, encodedOsVersion, encodedPlatformType);

        int actType = memberAction.getActionType();
        String destKey = memberAction.getDestinationKey();
        String assocKey = memberAction.getAssociatedEntityKey();
        // The cast drops any fraction, so an executedAt of 1234.9 is sent as "1234".
        long timeEx = (long) memberAction.getExecutedAt();
        String clientTknKey = memberAction.getTokenKey();
        // Only the member's token is sent; nothing else is read from the member.
        String memberTkn = member.getMemberToken();
        String actObj = memberAction.getActionObjectJson();
        String pcet = memberAction.getPurchasedCardEditionToken();

        final Map<String, String> postVals = new HashMap<String, String>();
        postVals.put("v", encodedVersionName);
        postVals.put("o", encodedOsVersion);
        postVals.put("p", AppController.modelName);
        postVals.put("pt", AppController.ptypeAndroid);
        // Unlike the login and coupon tasks, no devtok field is sent here.
        postVals.put("devid", AppController.deviceId);

        postVals.put("act", Integer.toString(actType));    //act
        postVals.put("dk", destKey);  //dk
        postVals.put("ea", Long.toString(timeEx));    //ea
        postVals.put("at", clientTknKey);    //at
        postVals.put("mt", memberTkn);   //mt
        postVals.put("pcek", pcet);  //pcek
        postVals.put("aoj", actObj); // aoj
        postVals.put("disk", assocKey);

        Response.Listener<JSONObject> response = createResponseListener();
        Response.ErrorListener errorListener = createErrorListener();

        Request<JSONObject> tokenExchange =
                new ParamsJsonObjectRequest(Request.Method.POST, memberActionUrl,
                        postVals, response, errorListener);

        // Same values as LoginTask: 10 * 1000 = 10000 as the first argument, then 0 and 1.0F.
        TimeoutRetryPolicy retryPolicy = new TimeoutRetryPolicy(10 * 1000, 0,
                1.0F);

        tokenExchange.setRetryPolicy(retryPolicy);

        // Shares the "transferDeviceToken" tag with LoginTask.
        AppController.getInstance().addToRequestQueue(tokenExchange, "transferDeviceToken");
        return null;
    }

    public boolean isErrorOccurred() {
        return errorOccurred;
    }

    /**
     * Passed back with the task, so the callback can match the result to the action that was sent.
     */
    public MemberActions getMemberAction() {
        return memberAction;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void v) {
        super.onPostExecute(v);
    }
}
