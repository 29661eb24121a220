/*
 * Holds one discount from the catalog JSON. The base class reads its part of the object, then this
 * class reads a type code, a description string key, a new flag and badge text, each with a getter
 * and a setter.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Discounts extends RootElementBase {
    private static final long serialVersionUID = 1L;
    private String badge;
    private String descriptionStringKey;
    private int discountType;
    private boolean isNew;

    /**
     * Missing keys give 0 for the type, false for the new flag and empty strings for the badge and
     * description key. An absent value never raises an exception here.
     */
    public Discounts(JSONObject objJson) {
        super(objJson);

        discountType = objJson.optInt("discount_type");
        descriptionStringKey = objJson.optString("description_string_key");
        isNew = objJson.optBoolean("is_new");
        badge = objJson.optString("badge");
    }

    public String getBadge() {
        return badge;
    }

    public String getDescriptionStringKey() {
        return descriptionStringKey;
    }

    public int getDiscountType() {
        return discountType;
    }

    public boolean getIsNew() {
        return isNew;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public void setDescriptionStringKey(String descriptionStringKey) {
        this.descriptionStringKey = descriptionStringKey;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
