/*
 * Captures one purchased card edition as read from a JSON object: payment and buyer details,
 * prices, times, tokens and the card edition key. It also holds a list of Redeems built from the
 * nested redeems array. It extends no base class and implements Serializable itself, so the
 * Redeems it holds must be serializable too, which Redeems is. After construction the class only
 * stores and returns values through getters and setters.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchasedCardEditions implements Serializable {

    private static final long serialVersionUID = 1L;
    private String              token;
    private String              nonce;
    private int                 paymentMethodType;
    private double              purchaseTime;
    private String              purchaseEmail;
    private String              firstName;
    private String              lastName;
    private String              cardHolder;
    private String              cardLastTwo;
    private String              cardLastFour;
    private int                 cardNetwork;
    private double              purchasePrice;
    private String              couponToken;
    private String              activationCodeToken;
    private double              discountedPrice;
    private double              expirationTime;
    private String              cardEditionKey;
    private String              phone;
    private String              chgToken;
    /**
     * The JSON constructor fills this with one Redeems per readable array element. It is null
     * after the no-argument constructor until setRedeems is called.
     */
    private ArrayList<Redeems>  redeems;

    /**
     * Leaves every field at its Java default, so the strings and redeems are null and the numbers
     * 0 until the setters fill them.
     */
    public PurchasedCardEditions() { }

    /**
     * Every scalar field uses an opt* accessor, so an absent key leaves the accessor's default
     * instead of throwing; doubles such as purchase_price become NaN when missing. Most keys are
     * snake_case, but firstName and lastName are read in camelCase, so the JSON must use those
     * exact spellings.
     */
    public PurchasedCardEditions(JSONObject jsonObjRepresentation) {
        token               = jsonObjRepresentation.optString("token");
        nonce               = jsonObjRepresentation.optString("nonce");
        paymentMethodType   = jsonObjRepresentation.optInt("payment_method_type");
        // Times are kept as the doubles that arrive in the JSON; no unit or conversion is applied
        // here.
        purchaseTime        = jsonObjRepresentation.optDouble("purchase_time");
        purchaseEmail       = jsonObjRepresentation.optString("purchase_email");
        firstName           = jsonObjRepresentation.optString("firstName");
        lastName            = jsonObjRepresentation.optString("lastName");
        cardHolder          = jsonObjRepresentation.optString("card_holder");
        // Read with optString, so a value such as "07" keeps its leading zero, which an int field
        // would drop.
        cardLastTwo         = jsonObjRepresentation.optString("card_last_two");
        cardLastFour        = jsonObjRepresentation.optString("card_last_four");
        cardNetwork         = jsonObjRepresentation.optInt("card_network");
        purchasePrice       = jsonObjRepresentation.optDouble("purchase_price");
        couponToken         = jsonObjRepresentation.optString("coupon_token");
        activationCodeToken = jsonObjRepresentation.optString("activation_code_token");
        discountedPrice     = jsonObjRepresentation.optDouble("discounted_price");
        expirationTime      = jsonObjRepresentation.optDouble("expiration_time");
        cardEditionKey      = jsonObjRepresentation.optString("card_edition_key");
        phone               = jsonObjRepresentation.optString("phone");
        chgToken            = jsonObjRepresentation.optString("chg_token");

        // Starts empty, so an absent or non-array redeems key yields an empty list, not null.
        redeems             = new ArrayList<Redeems>();
        JSONArray jsonArr   = jsonObjRepresentation.optJSONArray("redeems");
        if (jsonArr != null) {
            Redeems curRedeem;
            for (int i = 0, nItems = jsonArr.length(); i < nItems; ++i) {
                try {
                    // Each element is cast to JSONObject and passed to the Redeems constructor.
                    // When get throws JSONException, the trace is printed and that element is
                    // skipped. Three elements with one failing get therefore leave two redeems, in
                    // array order.
                    curRedeem    = new Redeems((JSONObject) jsonArr.get(i));
                } catch (JSONException e) {
                    curRedeem    = null;
                    e.printStackTrace();
                }
                if (curRedeem != null)
                    redeems.add(curRedeem);
            }
        }
    }

    public String getActivationCodeToken() {
        return activationCodeToken;
    }

    public String getCardEditionKey() {
        return cardEditionKey;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public String getCardLastFour() {
        return cardLastFour;
    }

    public String getCardLastTwo() {
        return cardLastTwo;
    }

    public int getCardNetwork() {
        return cardNetwork;
    }

    public String getChgToken() {
        return chgToken;
    }

    public String getCouponToken() {
        return couponToken;
    }

    public double getDiscountedPrice() {
        return discountedPrice;
    }

    public double getExpirationTime() {
        return expirationTime;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNonce() {
        return nonce;
    }

    public int getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getPhone() {
        return phone;
    }

    public String getPurchaseEmail() {
        return purchaseEmail;
    }

    public double getPurchasePrice() {
        return purchasePrice;
    }

    public double getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Returns the internal list, so changes made by the caller are seen by this object.
     */
    public ArrayList<Redeems> getRedeems() {
        return redeems;
    }

    public String getToken() {
        return token;
    }

    public void setActivationCodeToken(String activationCodeToken) {
        this.activationCodeToken = activationCodeToken;
    }

    public void setCardEditionKey(String cardEditionKey) {
        this.cardEditionKey = cardEditionKey;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public void setCardLastFour(String cardLastFour) {
        this.cardLastFour = cardLastFour;
    }

    public void setCardLastTwo(String cardLastTwo) {
        this.cardLastTwo = cardLastTwo;
    }

    public void setCardNetwork(int cardNetwork) {
        this.cardNetwork = cardNetwork;
    }

    public void setChgToken(String chgToken) {
        this.chgToken = chgToken;
    }

    public void setCouponToken(String couponToken) {
        this.couponToken = couponToken;
    }

    public void setDiscountedPrice(double discountedPrice) {
        this.discountedPrice = discountedPrice;
    }

    public void setExpirationTime(double expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPaymentMethodType(int paymentMethodType) {
        this.paymentMethodType = paymentMethodType;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPurchaseEmail(String purchaseEmail) {
        this.purchaseEmail = purchaseEmail;
    }

    public void setPurchasePrice(double purchasePrice) {
        this.purchasePrice = purchasePrice;
    }

    public void setPurchaseTime(double purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    /**
     * Stores the reference as given, null included.
     */
    public void setRedeems(ArrayList<Redeems> redeems) {
        this.redeems = redeems;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
