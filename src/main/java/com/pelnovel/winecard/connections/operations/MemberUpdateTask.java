/*
 * Synchronises the stored member and purchased card edition with the server. doInBackground reads
 * both from the shared MembershipManager and sends their tokens, change tokens, email and a flag
 * derived from the redeems. It uses "_" for any value that is missing. The response listener
 * switches on the returned error_code. Code 0 applies the member and card updates, codes 2 and 4
 * clear the membership, and code 3 drops only the card edition. Every path ends in exactly one
 * delegate callback. getErrorCode and isRefreshMembershipPageNeeded let the delegate read the
 * outcome.
 */
package com.pelnovel.winecard.connections.operations;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.Member;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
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

public class MemberUpdateTask extends AsyncTask<Void,Void,Void> {
    public ActivationCallback delegate = null;
    /**
     * Starts at 1, which the switch treats as failure. After a non-empty response it holds the
     * parsed error_code, or 1 if that key could not be read.
     */
    private int errorCode = 1;
    /**
     * Set on every path that changed or cleared stored membership data, so the delegate knows to
     * redraw the membership page.
     */
    private boolean refreshMembershipPageNeeded = false;

    public MemberUpdateTask(ActivationCallback activationDelegate){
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

        String url_base = String.format("%s/%s/mem/mup?v=%s&o=%s&pt=%s","https://api.service.example/mem_api","1.0", encodedVersion,encodedOs,encodedPlatform);

        // May be null when no one is signed in. Every member-derived field then falls back to "_".
        Member member = MembershipManager.getSharedMembership().getMember();

        // "_" is used as the placeholder for every absent string in this request, never an empty
        // string or null.
        String mem_mail = "_";
        if(member != null) mem_mail = member.getEmail();

        PurchasedCardEditions purchased_card_edition = MembershipManager.getSharedMembership().getPurchasedCardEdition();
        int stomDuoFlag = 0;
        // The flag becomes 1 as soon as any redeem has a null discount key. For example, redeems
        // with keys [k1, null, k3] give 1 and stop at the second entry. An empty or absent list
        // gives 0.
        if(purchased_card_edition != null && purchased_card_edition.getRedeems() != null && purchased_card_edition.getRedeems().size() > 0){
            for(Redeems r : purchased_card_edition.getRedeems()){
                if(r.getDiscountKey() == null) {
                    stomDuoFlag = 1;
                    break;
                }
            }
        }


        // member.getEmail() can itself return null, so the placeholder is applied again after the
        // read.
        if(mem_mail == null) mem_mail = "_";

        //generate the request on the form member_token, member_change_token, card_edition_key, card_change_token,


        String mt = "_";
        if(member != null) mt = member.getMemberToken();
        if(mt == null) mt = "_";
        String mct = "_";
        if(member != null) mct = member.getChgToken();
        if(mct == null) mct = "_";

        String pcek = "_";
        if(purchased_card_edition != null) pcek = purchased_card_edition.getToken();
        if(pcek == null) pcek = "_";
        String pcect = "_";
        if(purchased_card_edition != null) pcect = purchased_card_edition.getChgToken();
        if(pcect == null) pcect = "_";

        // The device token also falls back to "_" when the push token is not yet known.
        String devtok = "_";
        if(AppController.deviceToken != null) devtok = AppController.deviceToken;



        //prepare post variables
        Map<String,String> postVars = new HashMap<String,String>();
        postVars.put("v",encodedVersion); //version
        postVars.put("o",encodedOs); //os version
        postVars.put("p",AppController.modelName); //name
        postVars.put("pt",AppController.ptypeAndroid); //platform type
        postVars.put("devid",AppController.deviceId); //device id
        postVars.put("mt",mt); //member token
        postVars.put("mcgt",mct); //member change gen token
        postVars.put("pcek",pcek); //last purchased card edition key
        postVars.put("pcecgt",pcect); //last purchased card edition change gen token
        postVars.put("eem",mem_mail); //member email
        postVars.put("devtok",devtok); //device token
        // Any non-zero flag is sent as "1". The variable is only ever 0 or 1 here.
        postVars.put("stomduo", stomDuoFlag != 0 ? "1" : "0"); //stom/duo membership

        //make the request
        ParamsJsonObjectRequest membersUpdateRequest = new ParamsJsonObjectRequest(Request.Method.POST, url_base, postVars, createResponseListener(),createErrorListener());
        //set the timeout, no retries
        membersUpdateRequest.setRetryPolicy(new TimeoutRetryPolicy(10000, 0 /*retrys*/, 1 /*backoff mul*/));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(membersUpdateRequest, "memberUpdateToken");

        // The delegate is called later from the listeners, never from this method or
        // onPostExecute.
        return null;
    }

    private Response.ErrorListener createErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                delegate.onFailure(MemberUpdateTask.this);
            }
        };
    }

    private Response.Listener<JSONObject> createResponseListener() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                //pass response to delegate to be handled
                if (response.length() > 0) {
                    // Reset before parsing, so a response without a readable error_code falls into
                    // case 1 and reports failure.
                    errorCode = 1;
                    try {
                        errorCode = response.getInt("error_code");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Cases 0, 2, 3 and 4 call onSuccess. Case 1, any other code, and an empty
                    // response call onFailure.
                    switch (errorCode){

                        case 0: // Calls succesfully executed

                            // The "mupj" branch below only updates a member that is already
                            // stored; member data is skipped when no member is stored.
                            Member member = MembershipManager.getSharedMembership().getMember();
                            PurchasedCardEditions purchased_card_edition = MembershipManager.getSharedMembership().getPurchasedCardEdition();

                            // All three objects are optional. optJSONObject returns null when a
                            // key is missing or not an object, and each block below checks for
                            // that.
                            JSONObject memberJson = response.optJSONObject("mupj");
                            JSONObject cardJson =  response.optJSONObject("pceufj");
                            JSONObject cardJson_two =  response.optJSONObject("pceupj");

                            //member object
                            if(memberJson != null && member != null){
                                refreshMembershipPageNeeded = true;
                                String member_token = memberJson.optString("token");
                                // The token is kept unless the server sends a real value. An empty
                                // string or "_" leaves the stored token unchanged.
                                if (member_token != null && !member_token.equals("_") && !member_token.equals("")) {
                                    member.setMemberToken(member_token);
                                }
                                // getting chg token
                                member.setBlocked(memberJson.optBoolean("blocked"));
                                // Unlike the token, these fields are overwritten unconditionally.
                                // A missing key yields "" from optString, false from optBoolean
                                // and 0 from optInt and optLong.
                                member.setChgToken(memberJson.optString("chg_token"));
                                member.setEmail(memberJson.optString("email"));
                                member.setFirstName(memberJson.optString("first_name"));
                                member.setLastName(memberJson.optString("last_name"));

                                member.setPrizeableCheckIns(memberJson.optInt("prizeable_check_ins"));
                                member.setLastCheckinTime(memberJson.optLong("last_checkin_time"));

                                //save member
                                MembershipManager.getSharedMembership().saveMember();
                            }

                            //purchased card edition object full
                            if (cardJson != null) {
                                refreshMembershipPageNeeded = true;
                                // A full card object creates the stored edition if none exists
                                // yet, unlike the partial update below.
                                if(purchased_card_edition == null){
                                    purchased_card_edition = new PurchasedCardEditions();
                                    MembershipManager.getSharedMembership().setPurchasedCardEdition(purchased_card_edition);
                                }
                                // Missing numeric keys give NaN from optDouble, and missing
                                // strings give "".
                                purchased_card_edition.setCardEditionKey(cardJson.optString("card_edition_key"));
                                purchased_card_edition.setPurchasePrice(cardJson.optDouble("purchase_price"));
                                purchased_card_edition.setExpirationTime(cardJson.optDouble("expiration_time"));
                                purchased_card_edition.setPurchaseTime(cardJson.optDouble("purchase_time"));
                                purchased_card_edition.setToken(cardJson.optString("token"));
                                purchased_card_edition.setChgToken(cardJson.optString("chg_token"));
                                // The redeem list is replaced rather than merged. Entries that
                                // throw JSONException while being read are skipped, so the list
                                // may be shorter than the JSON array.
                                purchased_card_edition.setRedeems(new ArrayList<Redeems>());

                                JSONArray redeems = cardJson.optJSONArray("redeems");

                                if (redeems != null) {
                                    int lik = redeems.length();
                                    for (int j = 0; j < lik; j++) {
                                        Redeems redeems_at_j = null;
                                        try {
                                            redeems_at_j = new Redeems((JSONObject) redeems.get(j));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (redeems_at_j != null) {
                                            purchased_card_edition.getRedeems().add(redeems_at_j);

                                        }
                                    }
                                }

                                //save the card edition
                                MembershipManager.getSharedMembership().savePurchasedCardEdition();

                            }
                            //transaction object
                            else if (cardJson_two != null && purchased_card_edition != null) {
                                // The partial update applies only when no full card object came
                                // and an edition is already stored. It touches just the
                                // expiration, change token and redeems.
                                refreshMembershipPageNeeded = true;
                                //do some updates on the purchased edition;
                                purchased_card_edition.setExpirationTime(cardJson_two.optDouble("expiration_time"));
                                purchased_card_edition.setChgToken(cardJson_two.optString("chg_token"));
                                purchased_card_edition.setRedeems(new ArrayList<Redeems>());
                                JSONArray redeems = cardJson_two.optJSONArray("redeems");
                                if (redeems != null) {
                                    int lik = redeems.length();
                                    for (int j = 0; j < lik; j++) {
                                        Redeems redeems_at_j = null;
                                        try {
                                            redeems_at_j = new Redeems((JSONObject) redeems.get(j));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (redeems_at_j != null) {
                                            purchased_card_edition.getRedeems().add(redeems_at_j);

                                        }
                                    }
                                }
                                //save the card edition
                                MembershipManager.getSharedMembership().savePurchasedCardEdition();
                            }

                            // Membership state is refreshed after both saves, and before the
                            // delegate is told of success.
                            MembershipManager.getSharedMembership().refreshMembershipState();
                            delegate.onSuccess(MemberUpdateTask.this);
                            break;

                        // Also reached when error_code was absent, because errorCode was reset to
                        // 1 above.
                        case 1:
                            delegate.onFailure(MemberUpdateTask.this);
                            break;

                        // Codes 2 and 4 run identical steps: clear everything, refresh state,
                        // report success.
                        case 2: // clear member
                        {
                            refreshMembershipPageNeeded = true;
                            MembershipManager.getSharedMembership().clearMembership();
                            MembershipManager.getSharedMembership().refreshMembershipState();
                            delegate.onSuccess(MemberUpdateTask.this);
                        }
                            break;

                        // Unlike case 0, this branch never updates the member token, and it
                        // only applies "mupj" to a member that is already stored.
                        case 3: // clear card edition only, update member
                        {
                            refreshMembershipPageNeeded = true;
                            MembershipManager.getSharedMembership().clearPurchasedCardEdition();
                            member = MembershipManager.getSharedMembership().getMember();
                            memberJson = response.optJSONObject("mupj");
                            if(memberJson != null && member != null){
                                member.setBlocked(memberJson.optBoolean("blocked"));
                                member.setChgToken(memberJson.optString("chg_token"));
                                member.setEmail(memberJson.optString("email"));
                                member.setFirstName(memberJson.optString("first_name"));
                                member.setLastName(memberJson.optString("last_name"));

                                member.setPrizeableCheckIns(memberJson.optInt("prizeable_check_ins"));
                                member.setLastCheckinTime(memberJson.optLong("last_checkin_time"));

                                //save member
                                MembershipManager.getSharedMembership().saveMember();
                            }
                            MembershipManager.getSharedMembership().refreshMembershipState();
                            delegate.onSuccess(MemberUpdateTask.this);
                        }
                        break;

                        case 4: // clear member
                        {
                            refreshMembershipPageNeeded = true;
                            MembershipManager.getSharedMembership().clearMembership();
                            MembershipManager.getSharedMembership().refreshMembershipState();
                            delegate.onSuccess(MemberUpdateTask.this);
                        }
                        break;

                        // Any code outside 0 to 4 is treated as failure, though errorCode still
                        // holds that value.
                        default:
                            delegate.onFailure(MemberUpdateTask.this);
                            break;

                    }

                }
                else {
                    // An empty JSON object counts as failure without touching errorCode, which
                    // keeps its previous value.
                    delegate.onFailure(MemberUpdateTask.this);
                }
            }
        };
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);


    }

    /**
     * Meaningful inside a delegate callback. After a network error it still holds the initial 1.
     */
    public int getErrorCode() {
        return errorCode;
    }


    /**
     * True after codes 2, 3 and 4, and after code 0 when any member or card object was applied.
     */
    public boolean isRefreshMembershipPageNeeded() {
        return refreshMembershipPageNeeded;
    }
}
