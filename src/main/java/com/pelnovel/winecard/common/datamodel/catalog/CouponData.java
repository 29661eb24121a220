/*
 * Represents a coupon read from JSON: a code, two tokens, a list of purch card edition keys, and a
 * discount type and amount. Two helper methods turn the type and amount into a display string and
 * a discounted price. Both helpers read only those two fields, so setting either one through its
 * setter changes their output at once.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponData implements Serializable {
    private static final long serialVersionUID = 1L;
    private int coupDiscType;    // 0: percent, 1: fixed amount
    private double coupDiscAmount;
    private String code;
    private ArrayList<String> purchCardEditionKeys;
    private String coupToken;
    private String coupBookedToken;

    /**
     * Leaves every field unset, including the key list. getPurchCardEditionKeys returns null until
     * setPurchCardEditionKeys is called, whereas the JSON constructor always creates the list.
     */
    public CouponData() {
        // nothing for now
    }

    public CouponData(JSONObject objJson) {
        code = objJson.optString("code");
        coupBookedToken = objJson.optString("coup_booked_token");
        coupToken = objJson.optString("coup_token");

        purchCardEditionKeys = new ArrayList<String>();
        JSONArray purchCardEditionKeysJson = objJson.optJSONArray("purch_card_edition_keys");
        if (purchCardEditionKeysJson != null) {
            int count = purchCardEditionKeysJson.length();

            for (int i =0; i<count; i++) {
                String key = null;

                try {
                    key = (String)purchCardEditionKeysJson.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (key != null) {
                    purchCardEditionKeys.add(key);
                }
            }
        }

        coupDiscType = objJson.optInt("coup_disc_type");
        // optDouble gives NaN when coup_disc_amount is absent, and getDiscountedPrice then treats
        // the coupon as giving no discount.
        coupDiscAmount = objJson.optDouble("coup_disc_amount");
    }

    public String getCode() {
        return code;
    }

    public String getCoupBookedToken() {
        return coupBookedToken;
    }

    public double getCoupDiscAmount() {
        return coupDiscAmount;
    }

    public int getCoupDiscType() {
        return coupDiscType;
    }

    public String getCoupToken() {
        return coupToken;
    }

    /**
     * Formats the amount with at most two decimals and no trailing zeros, then adds the symbol. An
     * amount of 7.5 with type 0 gives "7.5%", and 5 with type 1 gives "$5". Any other type returns
     * null. The decimal separator follows the default locale.
     */
    public String getDiscountAmountString() {
        String discount = new DecimalFormat("#.##").format(coupDiscAmount);

        if (coupDiscType == 0) {
            return String.format("%s%s", discount, "%");
        } else if (coupDiscType == 1) {
            return String.format("%s%s", "$", discount);
        } else {
            return null;
        }
    }

    /**
     * With type 0 and amount 20, a price of 50 becomes 40; with type 1 and amount 5, it becomes
     * 45. A fixed 60 on a price of 50, a percentage of 150, or any other type returns 50
     * unchanged. A NaN amount fails every comparison and also returns the original price. The
     * fixed branch never yields a negative result, because it requires the amount not to exceed
     * the price.
     */
    public double getDiscountedPrice(double originalPrice) {
        if (coupDiscType == 0 &&
                coupDiscAmount >= 0 && coupDiscAmount <= 100) {
            return (originalPrice * (1 - (coupDiscAmount / 100)));
        } else if (coupDiscType == 1 &&
                coupDiscAmount <= originalPrice) {
            return (originalPrice - coupDiscAmount);
        } else {
            return originalPrice;
        }
    }

    public ArrayList<String> getPurchCardEditionKeys() {
        return purchCardEditionKeys;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCoupBookedToken(String coupBookedToken) {
        this.coupBookedToken = coupBookedToken;
    }

    public void setCoupDiscAmount(double coupDiscAmount) {
        this.coupDiscAmount = coupDiscAmount;
    }

    public void setCoupDiscType(int coupDiscType) {
        this.coupDiscType = coupDiscType;
    }

    public void setCoupToken(String coupToken) {
        this.coupToken = coupToken;
    }

    public void setPurchCardEditionKeys(ArrayList<String> purchCardEditionKeys) {
        this.purchCardEditionKeys = purchCardEditionKeys;
    }
}
