/*
 * Signs a member in with email and password and, on a valid reply, stores the member and their
 * purchased card edition through MembershipManager. doInBackground builds the form, queues a POST
 * on the AppController queue and returns; the outcome arrives in the Volley listeners. The
 * response listener parses the member and purchased_card_edition objects and checks that the
 * fields the app needs are present. Only then does it save them and call onSuccess; every other
 * path calls onFailure. errorCode tells the callback why: the server's own code, 5 for a blocked
 * member, or 1 for an incomplete reply.
 */
package com.pelnovel.winecard.connections.operations;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.Member;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.Redeems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

public class LoginTask extends AsyncTask<Void, Void, Void> {
    /**
     * Invoked from both listeners with no null check, so it must be set before the response comes
     * back.
     */
    public ActivationCallback delegate = null;

    private Context mCallingContext = null;
    private String emailAddress = null;
    private String password = null;

    /**
     * Starts at 1. A transport error leaves it unchanged, while a reply sets it from error_code,
     * and the validity check may then overwrite it with 5 or 1.
     */
    private Integer errorCode = 1;

    public LoginTask(Context callingContext, String emailAddr, String password,
                           ActivationCallback callbackListener) {
        this.mCallingContext = callingContext;
        this.emailAddress = emailAddr;
        this.password = password;
        this.delegate = callbackListener;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errorCode is not touched here, so a network failure on a fresh task reports 1,
                // the same value as an incomplete reply.
                delegate.onFailure(LoginTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.length() > 0) {
                    try {
                        // A missing error_code is only logged, so errorCode keeps 1 and the next
                        // check reports failure.
                        errorCode = (Integer)response.get("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode == 0) {
                        try {
                            JSONObject jsonMemberObject = (JSONObject)response.get("member");

                            Member member = new Member();
                            // optBoolean gives false for a missing blocked key, so such a member
                            // counts as not blocked.
                            member.setBlocked(jsonMemberObject.optBoolean("blocked"));
                            // The explicit null fallback matters: without it, optString returns an
                            // empty string for a missing key, which would pass the null checks
                            // below.
                            member.setChgToken(jsonMemberObject.optString("chg_token", null));
                            member.setEmail(jsonMemberObject.optString("email", null));
                            member.setFirstName(jsonMemberObject.optString("first_name", null));
                            member.setLastName(jsonMemberObject.optString("last_name", null));
                            member.setMemberToken(jsonMemberObject.optString("member_token", null));
                            member.setPrizeableCheckIns(jsonMemberObject.optInt("prizeable_check_ins"));

                            // 0 is the fallback here and for the edition times below, so a missing
                            // expiration_time fails the check further down.
                            member.setLastCheckinTime(jsonMemberObject.optDouble("last_checkin_time", 0));

                            JSONObject jsonPurchCardEdnObject = (JSONObject)response.opt("purchased_card_edition");

                            PurchasedCardEditions purchedCardEdnIns = new PurchasedCardEditions();

                            purchedCardEdnIns.setCardEditionKey(jsonPurchCardEdnObject.optString("card_edition_key", null));
                            purchedCardEdnIns.setPurchasePrice(jsonPurchCardEdnObject.optDouble("purchase_price", 0));
                            // Email and names are copied from the member object, not read from the
                            // edition JSON.
                            purchedCardEdnIns.setPurchaseEmail(member.getEmail());
                            purchedCardEdnIns.setExpirationTime(jsonPurchCardEdnObject.optDouble("expiration_time", 0));
                            purchedCardEdnIns.setFirstName(member.getFirstName());
                            purchedCardEdnIns.setLastName(member.getLastName());

                            purchedCardEdnIns.setPurchaseTime(jsonPurchCardEdnObject.optDouble("purchase_time", 0));
                            purchedCardEdnIns.setToken(jsonPurchCardEdnObject.optString("token", null));
                            purchedCardEdnIns.setChgToken(jsonPurchCardEdnObject.optString("chg_token", null));

                            // Started empty, so only redeems parsed below are attached.
                            purchedCardEdnIns.setRedeems(new ArrayList<Redeems>());
                            // get throws JSONException when redeems is missing, which the outer
                            // catch turns into onFailure.
                            JSONArray jsonRedeemsArray = (JSONArray)jsonPurchCardEdnObject.get("redeems");
                            if (jsonRedeemsArray != null) {
                                int redeemsCount = jsonRedeemsArray.length();
                                for(int l=0; l<redeemsCount; l++) {
                                    Redeems newRedeem = null;
                                    // A bad entry is logged and skipped, so it drops only itself;
                                    // three entries with the second malformed leave two redeems.
                                    try {
                                        newRedeem = new Redeems((JSONObject)jsonRedeemsArray.get(l));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        newRedeem = null;
                                    }
                                    if (newRedeem != null) {
                                        purchedCardEdnIns.getRedeems().add(newRedeem);
                                    }
                                }
                            }

                            // Success needs an unblocked member with a member token, first name
                            // and email, plus an edition token and a non-zero expiration; last
                            // name and the chg tokens are not required.
                            if (member.isBlocked() || (member.getMemberToken() == null) ||
                                    (member.getFirstName() == null) ||
                                    (member.getEmail() == null) ||
                                    (purchedCardEdnIns.getToken() == null) ||
                                    (purchedCardEdnIns.getExpirationTime() == 0)) {
                                // Blocked takes precedence: a blocked member with other fields
                                // missing still gets 5, while an unblocked member missing only the
                                // email gets 1.
                                if (member.isBlocked()) {
                                    errorCode = 5;
                                } else {
                                    errorCode = 1;
                                }

                                delegate.onFailure(LoginTask.this);
                            } else {
                                // The membership is saved before onSuccess, so the callback can
                                // read it from the shared MembershipManager.
                                MembershipManager.getSharedMembership().updateMembership(purchedCardEdnIns, member);
                                delegate.onSuccess(LoginTask.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            delegate.onFailure(LoginTask.this);
                        }
                    } else {
                        delegate.onFailure(LoginTask.this);
                    }
                } else {
                    delegate.onFailure(LoginTask.this);
                }
            }
        };

    }
    /**
     * Runs off the main thread but only queues the request; the null return carries nothing.
     */
    @Override
    protected Void doInBackground(Void... params) {
        String encodedPlatformType = null;
        String encodedVersionName = null;
        String encodedOsVersion = null;

        // Encoded once and reused for both the query string and the v and o form fields.
        encodedPlatformType = Uri.encode(AppController.platformType);
        encodedVersionName = Uri.encode(AppController.versionName);
        encodedOsVersion = Uri.encode(AppController.osVersion);


        AppController appCntrlIns = AppController.getInstance();
        Catalog appCatalog = appCntrlIns.catalog;
        if (appCatalog != null) {
            // the catalog summary is read but not sent with the request
            appCatalog.getSummary().getLastUpdate();
            appCatalog.getSummary().getSeq();
        }
        // Same endpoint base and version as the coupon task, with the lgn path; pt in the query is
        // the encoded platformType, while the form's pt is ptypeAndroid.
        String memberActivateUrl = String.format("%s/%s/mem/lgn?v=%s&o=%s&pt=%s", "https://members.example/mem_api", "1.0",
                encodedVersionName, encodedOsVersion, encodedPlatformType);

        final Map<String, String> postVals = new HashMap<String, String>();

        postVals.put("v", encodedVersionName);
        postVals.put("o", encodedOsVersion);
        postVals.put("p", AppController.modelName);
        postVals.put("pt", AppController.ptypeAndroid);
        // The credentials go only in the POST form, not in the URL.
        postVals.put("usr", emailAddress);
        postVals.put("pwd", password);
        postVals.put("devid", AppController.deviceId);
        postVals.put("devtok", AppController.deviceToken);

        Response.Listener<JSONObject> response = createResponseListener();
        Response.ErrorListener errorListener = createErrorListener();

        Request<JSONObject> tokenExchange =
                new ParamsJsonObjectRequest(Request.Method.POST, memberActivateUrl, postVals,
                        response, errorListener);

        // The first argument is 10 * 1000 = 10000, a third of what CouponSubmitTask passes.
        TimeoutRetryPolicy retryPolicy = new TimeoutRetryPolicy(10 * 1000, 0,
                1.0F);

        tokenExchange.setRetryPolicy(retryPolicy);

        // Queued under the tag "transferDeviceToken", the same tag MemberActionTask uses.
        AppController.getInstance().addToRequestQueue(tokenExchange, "transferDeviceToken");
        return null;
    }

    /**
     * 5 marks a blocked member. 0 means the server accepted the login, but a parse error after
     * that still ends in onFailure with 0.
     */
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
