/*
 * Records a single redeem event, linking a destination key and a discount key with the time it was
 * executed. PurchasedCardEditions builds a list of these from its redeems array.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class Redeems implements Serializable {

    private static final long serialVersionUID = 1L;
    private String              destinationKey;
    private String              discountKey;
    private double              executedAt;

    public Redeems() { }

    /**
     * Reads destination_key, discount_key and executed_at with opt* accessors, so a missing
     * executed_at becomes NaN rather than 0.
     */
    public Redeems(JSONObject jsonObjRepresentation) {
        destinationKey          = jsonObjRepresentation.optString("destination_key");
        discountKey             = jsonObjRepresentation.optString("discount_key");
        executedAt              = jsonObjRepresentation.optDouble("executed_at");
    }

    public String getDestinationKey() {
        return destinationKey;
    }

    public String getDiscountKey() {
        return discountKey;
    }

    public double getExecutedAt() {
        return executedAt;
    }

    public void setDestinationKey(String destinationKey) {
        this.destinationKey = destinationKey;
    }

    public void setDiscountKey(String discountKey) {
        this.discountKey = discountKey;
    }

    public void setExecutedAt(double executedAt) {
        this.executedAt = executedAt;
    }
}
