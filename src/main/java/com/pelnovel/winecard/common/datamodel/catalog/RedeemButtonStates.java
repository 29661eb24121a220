/*
 * Holds a redeem button's state read from JSON: whether it is disabled, when the last redeem
 * happened and the discount type. These are stored as plain serializable fields with getters and
 * setters.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;

import org.json.JSONObject;

public class RedeemButtonStates implements Serializable {

    private static final long serialVersionUID = 1L;
    private boolean             buttonDisabled;
    private double              lastRedeemAt;
    private int                 discountType;

    /**
     * Leaves all three fields at Java defaults: false, 0.0 and 0.
     */
    public RedeemButtonStates() { }

    /**
     * Missing keys leave false for button_disabled, NaN for last_redeem_at and 0 for
     * discount_type, through the opt* defaults.
     */
    public RedeemButtonStates(JSONObject jsonObjRepresentation) {
        buttonDisabled          = jsonObjRepresentation.optBoolean("button_disabled");
        lastRedeemAt            = jsonObjRepresentation.optDouble("last_redeem_at");
        discountType            = jsonObjRepresentation.optInt("discount_type");
    }

    public boolean getButtonDisabled() {
        return buttonDisabled;
    }

    public int getDiscountType() {
        return discountType;
    }

    public double getLastRedeemAt() {
        return lastRedeemAt;
    }

    public void setButtonDisabled(boolean buttonDisabled) {
        this.buttonDisabled = buttonDisabled;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setLastRedeemAt(double lastRedeemAt) {
        this.lastRedeemAt = lastRedeemAt;
    }
}
