/*
 * Submits a coupon code to the member API and reports the result through an ActivationCallback.
 * doInBackground only builds the URL and form values, hands a POST request to the shared
 * AppController queue and returns; the outcome arrives later in the Volley listeners, not in
 * onPostExecute. The response listener fills the task's own CouponData in place and sets
 * errorCode, then calls onSuccess or onFailure with this task. The callback therefore reads
 * getCouponData and getErrorCode from the instance it receives.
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
import com.pelnovel.winecard.common.datamodel.catalog.CouponData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

public class CouponSubmitTask extends AsyncTask<Void, Void, Void> {
    /**
     * Called from both listeners without a null check, so it must be non-null by the time the
     * request completes.
     */
    public ActivationCallback delegate = null;

    private Context mCallingContext = null;

    /**
     * One instance per task, filled in place on success; after a failure it keeps its defaults or
     * whatever was copied before the error.
     */
    private CouponData couponData = new CouponData();
    private String couponCode = null;

    /**
     * Starts at 1, becomes -1 on a transport error, and otherwise takes the server's ec value;
     * only 0 leads on to onSuccess.
     */
    private Integer errorCode = 1;

    public CouponSubmitTask(Context callingContext, String couponCode,
                           ActivationCallback callbackListener) {
        this.mCallingContext = callingContext;
        this.couponCode = couponCode;
        this.delegate = callbackListener;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                errorCode = -1;
                delegate.onFailure(CouponSubmitTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An empty JSON object is treated as failure, leaving errorCode at 1 for a fresh
                // task.
                if (response.length() > 0) {
                    try {
                        // If ec is absent the exception is only logged and errorCode keeps 1, so
                        // the branch below reports failure; a reply with ec = 3 stores 3 and also
                        // ends in onFailure.
                        errorCode = (Integer)response.get("ec");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (errorCode == 0) {
                        try {
                            // A missing cou object or pceks array throws JSONException, which is
                            // caught below and reported as failure even though ec was 0.
                            JSONObject jsonCouponObject = (JSONObject)response.get("cou");
                            // For a missing key, optString gives an empty string, optInt gives 0
                            // and optDouble gives NaN, so these fields never make the call fail.
                            couponData.setCoupBookedToken(jsonCouponObject.optString("cbt"));
                            couponData.setCode(jsonCouponObject.optString("cd"));
                            couponData.setCoupToken(jsonCouponObject.optString("ct"));
                            couponData.setCoupDiscType(jsonCouponObject.optInt("cdt"));
                            couponData.setCoupDiscAmount(jsonCouponObject.optDouble("cda"));

                            // The list is replaced before filling, so keys from any earlier fill
                            // of this CouponData are not kept.
                            couponData.setPurchCardEditionKeys(new ArrayList<String>());
                            JSONArray jsonPurchCarEdnKey = (JSONArray)jsonCouponObject.get("pceks");
                            if (jsonPurchCarEdnKey != null) {
                                int pceKeyCount = jsonPurchCarEdnKey.length();
                                for (int l= 0; l<pceKeyCount; l++) {
                                    String pceKeyStr = jsonPurchCarEdnKey.optString(l);
                                    if (pceKeyStr != null) {
                                        couponData.getPurchCardEditionKeys().add(pceKeyStr);
                                    }
                                }
                            }

                            // Reached only after every field and key has been copied, so the
                            // callback sees a complete CouponData.
                            delegate.onSuccess(CouponSubmitTask.this);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            delegate.onFailure(CouponSubmitTask.this);
                        }
                    } else {
                        delegate.onFailure(CouponSubmitTask.this);
                    }
                } else {
                    delegate.onFailure(CouponSubmitTask.this);
                }
            }
        };

    }
    /**
     * Runs on the background thread but only queues the request and returns; the callbacks fire
     * whenever the response arrives.
     */
    @Override
    protected Void doInBackground(Void... params) {
        String encodedPlatformType = null;
        String encodedVersionName = null;
        String encodedOsVersion = null;

        // The same encoded strings are reused for the v and o form fields, so those two are sent
        // escaped in the body as well as in the query.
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
        // In the query, pt is the encoded platformType, while the form's pt below is ptypeAndroid.
        String memberActivateUrl = String.format("%s/%s/mem/cou?v=%s&o=%s&pt=%s", "https://members.example/mem_api", "1.0",
                encodedVersionName, encodedOsVersion, encodedPlatformType);

        final Map<String, String> postVals = new HashMap<String, String>();

        postVals.put("v", encodedVersionName);
        postVals.put("o", encodedOsVersion);
        postVals.put("p", AppController.modelName);
        postVals.put("pt", AppController.ptypeAndroid);
        // The code as entered; the server's reply carries its own cd value, which is what setCode
        // stores.
        postVals.put("coc", couponCode);
        postVals.put("devid", AppController.deviceId);
        postVals.put("devtok", AppController.deviceToken);

        Response.Listener<JSONObject> response = createResponseListener();
        Response.ErrorListener errorListener = createErrorListener();

        Request<JSONObject> submitCouponRequest =
                new ParamsJsonObjectRequest(Request.Method.POST, memberActivateUrl, postVals,
                        response, errorListener);

        // The first argument is 30 * 1000 = 30000, three times the 10 * 1000 the login and member
        // action tasks pass; the 0 and 1.0F match theirs.
        TimeoutRetryPolicy retryPolicy = new TimeoutRetryPolicy(30 * 1000, 0,
                1.0F);

        submitCouponRequest.setRetryPolicy(retryPolicy);

        // Tagged "submitCouponRequest", separate from the tag the other two tasks share.
        AppController.getInstance().addToRequestQueue(submitCouponRequest, "submitCouponRequest");
        return null;
    }

    /**
     * Meaningful only after onSuccess; before that, or after a failure, it holds an empty or
     * partly filled object.
     */
    public CouponData getCouponData() {
        return couponData;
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
