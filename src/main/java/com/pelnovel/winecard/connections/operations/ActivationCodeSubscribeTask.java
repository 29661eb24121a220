/*
 * Activates a purchased card edition with an activation code on the server and, when the server
 * confirms, makes the result the current membership. doInBackground fills in the purchaser's and
 * member's names and email, preferring the given member's details over the purchase's, and queues
 * a POST. The reply arrives in the listeners, which set an error message from the fragment's
 * string resources on failure. On a confirmed success the purchase time, expiry time and token are
 * written into the purchased edition. Any current member is then cleared, and a new Member is
 * stored with the edition before the delegate's onSuccess runs.
 */
package com.pelnovel.winecard.connections.operations;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.Member;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.ui.bottomnavigation.membership.ActivationCodeSubscribeFragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import requests.ParamsJsonObjectRequest;
import retry.TimeoutRetryPolicy;

public class ActivationCodeSubscribeTask extends AsyncTask<Void, Void, Void> {
    public ActivationCallback delegate = null;

    private ActivationCodeSubscribeFragment mActivationCodeSubscribeFragment = null;
    private Member member = null;
    private PurchasedCardEditions purchasedCardEdition = null;
    private Integer errorCode = 1;
    /**
     * This stays empty until a failure path sets it; the delegate reads it through getErrorMessage
     * in onFailure.
     */
    private String errorMessage = "";
    String purchaseFirstName;
    String purchaseLastName;
    String purchaseEmail;
    String memberFirstName;
    String memberLastName;
    String memberEmail;

    public ActivationCodeSubscribeTask(ActivationCodeSubscribeFragment activationCodeSubscribeFragment, PurchasedCardEditions purchasedCardEdition, Member member, ActivationCallback delegate) {
        super();
        // These are placeholders until doInBackground replaces them with the real values.
        purchaseFirstName = "_";
        purchaseLastName = "_";
        purchaseEmail = "_";
        memberFirstName = "_";
        memberLastName = "_";
        memberEmail = "_";
        mActivationCodeSubscribeFragment = activationCodeSubscribeFragment;
        this.purchasedCardEdition = purchasedCardEdition;
        this.delegate = delegate;
        this.member = member;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(final Void... params) {

        this.purchaseFirstName = purchasedCardEdition.getFirstName();
        this.purchaseLastName = purchasedCardEdition.getLastName();
        this.purchaseEmail = purchasedCardEdition.getPurchaseEmail();
        // Each member field falls back on its own: a member with an email but no first name sends
        // the member's email and the purchase's first name, and with no member at all every value
        // comes from the purchase.
        this.memberEmail = (member!=null && member.getEmail()!=null) ? member.getEmail(): this.purchaseEmail;
        // "_" is sent when there is no member token.
        String memberToken = (member!=null && member.getMemberToken()!=null)? member.getMemberToken():"_";
        this.memberFirstName = (member!=null && member.getFirstName()!=null)? member.getFirstName():purchasedCardEdition.getFirstName();
        this.memberLastName = (member!=null && member.getLastName()!=null)? member.getLastName():purchasedCardEdition.getLastName();
        String cardEditionKey = purchasedCardEdition.getCardEditionKey();
        String deviceID = AppController.deviceId;
        String activationCodeToken = purchasedCardEdition.getActivationCodeToken();

        // All request data goes in the form body; the URL carries no query string.
        String url = String.format("%s/%s/act/aswac", "https://api.example/act_api", "1.0");

        Map<String, String> params_map = new HashMap<>();
        params_map.put("me", memberEmail);
        params_map.put("mfn", memberFirstName);
        params_map.put("mln", memberLastName);
        params_map.put("pe", purchaseEmail);
        params_map.put("pfn", purchaseFirstName);
        params_map.put("pln", purchaseLastName);
        params_map.put("pek", cardEditionKey);
        params_map.put("devid", deviceID);
        params_map.put("p",AppController.modelName);
        params_map.put("pt",AppController.ptypeAndroid);
        params_map.put("v",AppController.versionName);
        params_map.put("mt", memberToken);
        // "me" and "mee" both carry the member email.
        params_map.put("mee", memberEmail);
        params_map.put("actct", activationCodeToken);

        Request<JSONObject> request = new ParamsJsonObjectRequest(
                Request.Method.POST,
                url,
                params_map,
                createResponseListener(),
                createErrorListener()
        );
        //for the timeout set policy to the Request
        request.setRetryPolicy(new TimeoutRetryPolicy(30000, 0, 1.0f));

        // Returns right after queueing; the delegate is called later from a listener, not from
        // onPostExecute.
        AppController.getInstance().addToRequestQueue(request, "activateWithActivationCodeOperation");

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Any transport error, including a timeout, is shown with the generic checkout
                // error text. Every message is read through the fragment's context, so the
                // fragment has to be attached when the reply arrives.
                errorMessage = mActivationCodeSubscribeFragment.getContext().getResources().getString(R.string.dropin_checkout_generic_error);
                delegate.onFailure(ActivationCodeSubscribeTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if(response.length() > 0) {

                    // optInt gives 0 when "error_code" is absent or not numeric, so such a reply
                    // enters the success case and fails there unless it is confirmed and both
                    // times are present.
                    int errorCode = response.optInt("error_code");

                    // Codes 1 to 3 have their own messages; any other nonzero code gets the
                    // unexpected-error text.
                    switch (errorCode) {
                        case 1: {
                            errorMessage = mActivationCodeSubscribeFragment.getContext().getResources().getString(R.string.activation_code_subscribe_active_member_already_exists);
                            delegate.onFailure(ActivationCodeSubscribeTask.this);
                            break;
                        }

                        case 2:
                        case 3: {
                            errorMessage = mActivationCodeSubscribeFragment.getContext().getResources().getString(R.string.activation_code_invalid_or_expired);
                            delegate.onFailure(ActivationCodeSubscribeTask.this);
                            break;
                        }

                        case 0: { // SUCCESS!

                            boolean confirmed = response.optBoolean("confirmed");
                            // optDouble gives NaN for a missing or non-numeric value, which the
                            // check below rejects.
                            double purchaseTime = response.optDouble("purchase_time");
                            double expirationTime = response.optDouble("expiration_time");
                            // This repeats the member-first choice made in doInBackground, this
                            // time for the stored member.
                            String email = (member!=null && member.getEmail()!=null) ? member.getEmail() : purchaseEmail ;

                            String firstName = (member!=null && member.getFirstName()!=null) ? member.getFirstName() : purchaseFirstName ;
                            String lastName = (member!=null && member.getLastName()!=null) ? member.getLastName() : purchaseLastName ;
                            String purchasedCardEditionToken = response.optString("purchased_card_edition_token");
                            String memberToken = response.optString("member_token");
                            // optString gives an empty string for a missing key, hence the isEmpty
                            // test below.
                            String cardEditionKey = response.optString("card_edition_key");

                            // All four must hold; for example, a confirmed reply without
                            // "expiration_time" gets the generic subscribe error.
                            if(confirmed && !Double.isNaN(purchaseTime) && !Double.isNaN(expirationTime) && !cardEditionKey.isEmpty()) {

                                purchasedCardEdition.setPurchaseTime(purchaseTime);
                                purchasedCardEdition.setExpirationTime(expirationTime);
                                purchasedCardEdition.setToken(purchasedCardEditionToken);

                                // Any current member is cleared before the new one is stored.
                                if(MembershipManager.getSharedMembership().getMember() != null) {
                                    MembershipManager.getSharedMembership().clearMembership();
                                }

                                // This new Member shadows the field and takes the token issued by
                                // the server, not the one sent.
                                Member member = new Member();

                                member.setFirstName(firstName);
                                member.setLastName(lastName);
                                member.setEmail(email);
                                member.setMemberToken(memberToken);

                                // The membership is stored before onSuccess, so the delegate
                                // already sees the new membership.
                                MembershipManager.getSharedMembership().updateMembership(purchasedCardEdition, member);

                                delegate.onSuccess(ActivationCodeSubscribeTask.this);

                            } else {
                                errorMessage = mActivationCodeSubscribeFragment.getContext().getResources().getString(R.string.activation_code_subscribe_generic_error);
                                delegate.onFailure(ActivationCodeSubscribeTask.this);
                            }

                            break;
                        }

                        default:{
                            // Reached for any error_code other than 0 to 3.
                            errorMessage = mActivationCodeSubscribeFragment.getContext().getResources().getString(R.string.activation_code_failed_unexpected_error);
                            delegate.onFailure(ActivationCodeSubscribeTask.this);
                            break;
                        }
                    }

                } else {
                    // An empty JSON reply is treated as a generic subscribe failure.
                    errorMessage = mActivationCodeSubscribeFragment.getContext().getResources().getString(R.string.activation_code_subscribe_generic_error);
                    delegate.onFailure(ActivationCodeSubscribeTask.this);
                }

            }
        };
    }
}
