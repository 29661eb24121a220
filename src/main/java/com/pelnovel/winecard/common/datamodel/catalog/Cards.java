/*
 * Represents one card from the catalog JSON. The base class reads its share of the object first;
 * the constructor then fills the scalar fields and a list of active edition keys. Cards order
 * themselves by sequence order through compareTo, so a list of them can be sorted with the
 * standard collection sort. Each field is read once at construction and changes afterwards only
 * through its setter.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cards extends RootElementBase implements Comparable<Cards> {
    private static final long serialVersionUID = 1L;

    /**
     * After construction this list is never null, because the constructor always creates it.
     * setActiveEditionsKeys can still replace it with any reference, including null.
     */
    private ArrayList<String> activeEditionsKeys;
    private String barcodePngPictureKey;
    private String cardInactivePictureKey;
    private int duration;
    private String durationUnit;
    private boolean nonPurchasable;
    private String inactivePurchTint;
    private String inactiveTint;
    private int sequenceOrder;
    private int visibleThresholdDays;

    /**
     * Orders by sequenceOrder alone. Comparing 3 with 7 gives -1 and 7 with 3 gives 1. Two cards
     * with the same sequence order compare as 0 even if every other field differs.
     */
    @Override
    public int compareTo(Cards card) {
        int valueCurrent = sequenceOrder;
        int valueOtherCard = card.sequenceOrder;

        if (valueCurrent < valueOtherCard) {
            return -1;
        } else if (valueCurrent == valueOtherCard) {
            return 0;
        } else {
            return 1;
        }
    }

    public Cards(JSONObject objJson) {
        super(objJson);

        // A missing integer defaults to 0 and a missing boolean to false. A card without
        // sequence_order therefore sorts together with any card whose order is 0.
        duration = objJson.optInt("duration");
        nonPurchasable = objJson.optBoolean("non_purchasable");
        durationUnit = objJson.optString("duration_unit");
        visibleThresholdDays = objJson.optInt("visible_threshold_days");
        sequenceOrder = objJson.optInt("sequence_order");
        barcodePngPictureKey = objJson.optString("barcode_png_picture_key");
        cardInactivePictureKey = objJson.optString("card_inactive_picture_key");
        inactiveTint = objJson.optString("inactive_tint");
        inactivePurchTint = objJson.optString("inactive_purch_tint");

        // The list is created before the array is looked up. It stays empty, not null, when
        // active_editions_keys is missing or is not an array.
        activeEditionsKeys = new ArrayList<String>();
        JSONArray activeEditionsKeysJson = objJson.optJSONArray("active_editions_keys");
        if (activeEditionsKeysJson != null) {
            int count = activeEditionsKeysJson.length();

            for (int i=0; i<count; i++) {
                String key = null;

                // A JSONException on one element is printed and that element is skipped. The loop
                // carries on, so the remaining keys are still collected in their JSON order.
                try {
                    key = (String)activeEditionsKeysJson.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (key != null) {
                    activeEditionsKeys.add(key);
                }
            }
        }
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this card's keys
     * directly.
     */
    public ArrayList<String> getActiveEditionsKeys() {
        return activeEditionsKeys;
    }

    public String getBarcodePngPictureKey() {
        return barcodePngPictureKey;
    }

    public String getCardInactivePictureKey() {
        return cardInactivePictureKey;
    }

    public int getDuration() {
        return duration;
    }

    public String getDurationUnit() {
        return durationUnit;
    }

    public String getInactivePurchTint() {
        return inactivePurchTint;
    }

    public String getInactiveTint() {
        return inactiveTint;
    }

    public boolean getNonPurchasable() {
        return nonPurchasable;
    }

    public int getSequenceOrder() {
        return sequenceOrder;
    }

    public int getVisibleThresholdDays() {
        return visibleThresholdDays;
    }

    public void setActiveEditionsKeys(ArrayList<String> activeEditionsKeys) {
        this.activeEditionsKeys = activeEditionsKeys;
    }

    public void setBarcodePngPictureKey(String barcodePngPictureKey) {
        this.barcodePngPictureKey = barcodePngPictureKey;
    }

    public void setCardInactivePictureKey(String cardInactivePictureKey) {
        this.cardInactivePictureKey = cardInactivePictureKey;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setDurationUnit(String durationUnit) {
        this.durationUnit = durationUnit;
    }

    public void setInactivePurchTint(String inactivePurchTint) {
        this.inactivePurchTint = inactivePurchTint;
    }

    public void setInactiveTint(String inactiveTint) {
        this.inactiveTint = inactiveTint;
    }

    public void setNonPurchasable(boolean nonPurchasable) {
        this.nonPurchasable = nonPurchasable;
    }

    public void setSequenceOrder(int sequenceOrder) {
        this.sequenceOrder = sequenceOrder;
    }

    public void setVisibleThresholdDays(int visibleThresholdDays) {
        this.visibleThresholdDays = visibleThresholdDays;
    }
}
