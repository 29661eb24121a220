/*
 * Redeems an activation code against the membership server. doInBackground builds a POST with the
 * code and device details and queues it on the app's Volley queue, returning at once; the outcome
 * arrives later in the response or error listener. On a zero server code the listener reads the
 * returned tokens and resolves the card edition and its card from the app catalog. It then hands
 * the task itself to the delegate, which reads the results through the getters.
 */
package com.pelnovel.winecard.connections.operations;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.ActivationCodeData;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.Cards;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

public class ActivationCodeRedeemTask extends AsyncTask<Void, Void, Void> {
    public ActivationCallback delegate = null;

    private Context mCallingContext = null;
    private ActivationCodeData activationCodeData = new ActivationCodeData();
    private CardEditions purchasableCardEdition = null;
    private String activationCode = null;
    private String activationCodeFormatted = null;
    /**
     * Starts at 1 and ends as the server's "ec" value, -1 after a network error, or 2 when the
     * catalog cannot resolve the redeemed edition.
     */
    private Integer errorCode = 1;//errorCode 0 means everything is OK!

    public ActivationCodeRedeemTask(Context context, String activationCode, String activationCodeFormatted, ActivationCallback delegate) {
        super();
        mCallingContext = context;
        this.activationCode = activationCode;
        this.activationCodeFormatted = activationCodeFormatted;
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final Void... params) {

        String platform = Uri.encode(AppController.platformType);
        String version = Uri.encode(AppController.versionName);
        String os = Uri.encode(AppController.osVersion);
        Catalog catalog = AppController.getInstance().catalog;
        if(catalog != null) {
            catalog.getSummary().getLastUpdate();
            catalog.getSummary().getSeq();
        }
        // The query string carries the URL-encoded version, OS and platform type; the form body
        // below repeats version and OS and adds the code and device details.
        String url = String.format("%s/%s/mem/actrdm?v=%s&o=%s&pt=%s", "https://api.example/mem_api", "1.0", version, os, platform);

        Map<String, String> params_map = new HashMap<>();
        params_map.put("v",version);
        params_map.put("o",os);
        params_map.put("p",AppController.modelName);
        params_map.put("pt",AppController.ptypeAndroid);
        // The unformatted code is sent; the formatted one is only copied into the result data.
        params_map.put("actc",activationCode);
        params_map.put("devid",AppController.deviceId);
        params_map.put("devtok",AppController.deviceToken);

        Request<JSONObject> request = new ParamsJsonObjectRequest(
                Request.Method.POST,
                url,
                params_map,
                createResponseListener(),
                createErrorListener()
        );
        //for the timeout set policy to the Request
        request.setRetryPolicy(new TimeoutRetryPolicy(30000, 0, 1.0f));

        // Returns right after queueing, so onPostExecute runs before any reply arrives; callers
        // must wait for the delegate instead.
        AppController.getInstance().addToRequestQueue(request, "submitActivationCodeRedeemRequest");

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    /***************************
     ************ Getters ******
     ***************************/

    public ActivationCodeData getActivationCodeData() {
        return activationCodeData;
    }

    public String getActivationCodeFormatted() {
        return activationCodeFormatted;
    }

    /**
     * This is meaningful only after a callback; before then it reads 1.
     */
    public int getErrorCode(){
        return errorCode;
    }

    public CardEditions getPurchasableCardEdition(){
        return purchasableCardEdition;
    }

    /***************************************************************
     ************* Volley listeners for http methods ***************
     ***************************************************************/

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // -1 marks a transport failure such as a timeout, kept apart from any server code.
                errorCode = -1;
                delegate.onFailure(ActivationCodeRedeemTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // An empty JSON object counts as a failure, leaving errorCode at 1.
                if(response.length() > 0) {

                    try {
                        // If "ec" is absent, the exception is only printed and errorCode keeps 1,
                        // so the reply is reported as a failure.
                        errorCode = (Integer) response.get("ec");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if(errorCode == 0){//errorCode 0 means everything is OK!

                        try {
                            // A missing "actcobj" throws here and is reported through onFailure in
                            // the catch below.
                            JSONObject actObject = (JSONObject) response.get("actcobj");

                            activationCodeData.setFormattedCode(activationCodeFormatted);
                            // optString gives an empty string, not null, for a missing key.
                            activationCodeData.setActivationCodeToken(actObject.optString("actok"));
                            activationCodeData.setPurchasableCardEditionToken(actObject.optString("pcetok"));
                            String purchasableCardEditionKey = actObject.optString("pcek");

                            Catalog catalog = AppController.getInstance().catalog;

                            if(purchasableCardEditionKey!=null) {
                                activationCodeData.setPurchasableCardEditionKey(purchasableCardEditionKey);
                                // The edition is looked up by the returned key; an unknown key
                                // leaves purchasableCardEdition null.
                                purchasableCardEdition = catalog.getCardEditions().get(purchasableCardEditionKey);
                            }

                            Cards purchasableCard = null;
                            if(purchasableCardEdition!=null) {
                                String purchasableCardKey = purchasableCardEdition.getCardKey();
                                if (purchasableCardKey != null)
                                    purchasableCard = catalog.getCards().get(purchasableCardKey);
                            }

                            // Code 2 means the server accepted the code but the local data is
                            // incomplete; for example, a "pcek" naming an edition absent from the
                            // catalog, or an edition whose card key has no card, ends here.
                            if(purchasableCardEdition == null || purchasableCard == null || activationCodeData.getPurchasableCardEditionToken() == null || activationCodeData.getPurchasableCardEditionKey() == null){
                                errorCode = 2;
                                delegate.onFailure(ActivationCodeRedeemTask.this);
                            } else {
                                // On success the delegate reads the filled activation data and the
                                // edition through the getters.
                                delegate.onSuccess(ActivationCodeRedeemTask.this);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            delegate.onFailure(ActivationCodeRedeemTask.this);
                        }
                    } else {
                        // A nonzero server code is left in errorCode for the caller to inspect.
                        delegate.onFailure(ActivationCodeRedeemTask.this);
                    }
                } else {
                    delegate.onFailure(ActivationCodeRedeemTask.this);
                }
            }
        };
    }
}
