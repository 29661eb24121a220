/*
 * Serializable holder for an activation code: its formatted form, its token, and a purchasable
 * card edition token and key. It is filled either through setters after the empty constructor or
 * in one step from a JSON object.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class ActivationCodeData implements Serializable {

    /**
     * Fixed stream version, so changing it breaks the reading of objects serialized earlier.
     */
    private static final long serialVersionUID = 1L;

    private String formattedCode;
    public String getFormattedCode() {
        return formattedCode;
    }
    public void setFormattedCode(String formattedCode) {
        this.formattedCode = formattedCode;
    }

    private String activationCodeToken;
    public String getActivationCodeToken() {
        return activationCodeToken;
    }
    public void setActivationCodeToken(String activationCodeToken) {
        this.activationCodeToken = activationCodeToken;
    }


    private String purchasableCardEditionToken;
    public String getPurchasableCardEditionToken() {
        return purchasableCardEditionToken;
    }
    public void setPurchasableCardEditionToken(String purchasableCardEditionToken) {
        this.purchasableCardEditionToken = purchasableCardEditionToken;
    }

    private String purchasableCardEditionKey;
    public String getPurchasableCardEditionKey() {
        return purchasableCardEditionKey;
    }
    public void setPurchasableCardEditionKey(String purchasableCardEditionKey) {
        this.purchasableCardEditionKey = purchasableCardEditionKey;
    }

    /**
     * Reads snake_case keys with optString, so a missing key yields an empty string, never null.
     */
    public ActivationCodeData(JSONObject jsonObject) {
        this.formattedCode = jsonObject.optString("formatted_code");
        this.activationCodeToken = jsonObject.optString("activation_code_token");
        this.purchasableCardEditionToken = jsonObject.optString("purchasable_card_edition_token");
        this.purchasableCardEditionKey = jsonObject.optString("purchasable_card_edition_key");
    }

    /**
     * Leaves every field null until it is set.
     */
    public ActivationCodeData() {

    }
}
