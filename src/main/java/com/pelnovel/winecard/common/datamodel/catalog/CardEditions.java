/*
 * Holds one card edition read from a JSON object. The base class constructor reads the object
 * first, then this class copies a name key, picture key, card key, price and four time values into
 * fields that have plain getters and setters. Reading uses the lenient opt accessors, so a missing
 * or wrongly typed key never throws; the field just takes the library default.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class CardEditions extends RootElementBase {
    private static final long serialVersionUID = 1L;

    /**
     * The window bounds and the purchase and expiration times are kept as doubles exactly as
     * parsed. No unit conversion, ordering check or range check happens here.
     */
    private double activeFrom;
    private double activeTo;
    private String cardKey;
    private double expirationTime;
    private String nameStringKey;
    private String pictureKey;
    private double price;
    private double purchaseTime;

    /**
     * optString gives an empty string for an absent key rather than null. optDouble gives NaN for
     * an absent number, so a caller testing the price or time fields must check for NaN, not for
     * zero.
     */
    public CardEditions(JSONObject objJson) {
        super(objJson);

        nameStringKey = objJson.optString("name_string_key");
        price = objJson.optDouble("price");
        pictureKey = objJson.optString("picture_key");
        activeFrom = objJson.optDouble("active_from");
        activeTo = objJson.optDouble("active_to");
        purchaseTime = objJson.optDouble("purchase_time");
        expirationTime = objJson.optDouble("expiration_time");
        cardKey = objJson.optString("card_key");
    }

    public double getActiveFrom() {
        return activeFrom;
    }

    public double getActiveTo() {
        return activeTo;
    }

    public String getCardKey() {
        return cardKey;
    }

    public double getExpirationTime() {
        return expirationTime;
    }

    public String getNameStringKey() {
        return nameStringKey;
    }

    public String getPictureKey() {
        return pictureKey;
    }

    public double getPrice() {
        return price;
    }

    public double getPurchaseTime() {
        return purchaseTime;
    }

    public void setActiveFrom(double activeFrom) {
        this.activeFrom = activeFrom;
    }

    public void setActiveTo(double activeTo) {
        this.activeTo = activeTo;
    }

    public void setCardKey(String cardKey) {
        this.cardKey = cardKey;
    }

    public void setExpirationTime(double expirationTime) {
        this.expirationTime = expirationTime;
    }

    public void setNameStringKey(String nameStringKey) {
        this.nameStringKey = nameStringKey;
    }

    public void setPictureKey(String pictureKey) {
        this.pictureKey = pictureKey;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setPurchaseTime(double purchaseTime) {
        this.purchaseTime = purchaseTime;
    }
}
