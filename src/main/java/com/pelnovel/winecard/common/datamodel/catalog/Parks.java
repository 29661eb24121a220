/*
 * Represents one park record of the catalog, built from a JSON object. The SensibleLocationsBase
 * constructor reads its own part of the object first. This constructor then copies the scalar
 * fields and fills five lists of string keys: pictures, amenities, specialties, discounts and
 * comments. Parks sort by sequenceOrder through compareTo. After construction the getters and
 * setters only read and replace fields, and no value is checked for range or presence.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parks extends SensibleLocationsBase implements Comparable<Parks> {

    private static final long serialVersionUID = 1L;
    private String              name;
    private String              address;
    private String              phone;
    private String              websiteUrl;
    private int                 discountType;
    private double              review0To5VoteAvg;
    private double              altitude;
    private boolean             discountActive;
    private String              discountBadge;
    private boolean             newDiscount;
    private String              descriptionTextKey;
    private String              expertTipTextKey;
    private ArrayList<String>   pictureKeys;
    private ArrayList<String>   amenityKeys;
    private ArrayList<String>   specialtyKeys;
    private ArrayList<String>   discountKeys;
    /**
     * Sort key used by compareTo. It is read with optInt, so a park without sequence_order gets 0
     * and sorts ahead of every park with a positive order.
     */
    private int                 sequenceOrder;
    private String              group;
    private ArrayList<String>   commentKeys;
    private boolean             hasActiveOffers;

    /**
     * Orders parks by ascending sequenceOrder: a park with order 3 against one with 7 gives -1,
     * and 7 against 3 gives 1. Equal orders give 0 whatever the other fields hold, so a stable
     * sort such as Collections.sort keeps tied parks in their input order. Explicit comparisons
     * are used instead of subtracting the two ints, so extreme values cannot overflow the result.
     */
    @Override
    public int compareTo(Parks o) {
        if (this.sequenceOrder < o.sequenceOrder) {
            return -1;
        } else if (this.sequenceOrder == o.sequenceOrder) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Reads every field with the org.json opt* accessors, so a missing or mistyped key never
     * throws and the field keeps the accessor's default: 0 for ints, false for booleans and NaN
     * for doubles. The argument must not be null, since optString is called on it directly.
     */
    public Parks(JSONObject jsonObjRepresentation) {
        super(jsonObjRepresentation);
        name                    = jsonObjRepresentation.optString("name");
        address                 = jsonObjRepresentation.optString("address");
        phone                   = jsonObjRepresentation.optString("phone");
        websiteUrl              = jsonObjRepresentation.optString("website_url");
        discountType            = jsonObjRepresentation.optInt("discount_type");
        // optDouble yields NaN when the key is absent, so an unrated park has a NaN average rather
        // than 0, and numeric comparisons against it are false.
        review0To5VoteAvg       = jsonObjRepresentation.optDouble("review_0_to_5_vote_avg");
        altitude                = jsonObjRepresentation.optDouble("altitude");
        discountActive          = jsonObjRepresentation.optBoolean("discount_active");
        discountBadge           = jsonObjRepresentation.optString("discount_badge");
        newDiscount             = jsonObjRepresentation.optBoolean("new_discount");
        descriptionTextKey      = jsonObjRepresentation.optString("description_text_key");
        expertTipTextKey        = jsonObjRepresentation.optString("expert_tip_text_key");

        // Each key list starts empty and stays empty when the JSON has no array under its key, so
        // after this constructor callers get an empty list rather than null.
        pictureKeys             = new ArrayList<String>();
        // optJSONArray returns null both for a missing key and for a value that is not an array,
        // and the null check below treats the two cases alike.
        JSONArray jsonArr       = jsonObjRepresentation.optJSONArray("picture_keys");
        if (jsonArr != null) {
            String curKey;
            for (int i = 0, nItems = jsonArr.length(); i < nItems; ++i) {
                try {
                    // Elements are cast to String, so the array is expected to hold JSON strings.
                    // If get throws JSONException, the trace is printed and curKey becomes null,
                    // so that element is skipped while the rest are still read. For example
                    // ["a","b"] gives a list of two keys in array order.
                    curKey      = (String) jsonArr.get(i);
                } catch (JSONException e) {
                    curKey      = null;
                    e.printStackTrace();
                }
                // Only non-null keys are added; duplicate keys are kept, since ArrayList does not
                // filter them.
                if (curKey != null)
                    pictureKeys.add(curKey);
            }
        }

        amenityKeys             = new ArrayList<String>();
        // jsonArr is reassigned before every null check, so a missing amenity_keys array cannot
        // leave the picture_keys array in place to be read again.
        jsonArr                 = jsonObjRepresentation.optJSONArray("amenity_keys");
        if (jsonArr != null) {
            String curKey;
            for (int i = 0, nItems = jsonArr.length(); i < nItems; ++i) {
                try {
                    curKey      = (String) jsonArr.get(i);
                } catch (JSONException e) {
                    curKey      = null;
                    e.printStackTrace();
                }
                if (curKey != null)
                    amenityKeys.add(curKey);
            }
        }

        specialtyKeys           = new ArrayList<String>();
        jsonArr                 = jsonObjRepresentation.optJSONArray("specialty_keys");
        if (jsonArr != null) {
            String curKey;
            for (int i = 0, nItems = jsonArr.length(); i < nItems; ++i) {
                try {
                    curKey      = (String) jsonArr.get(i);
                } catch (JSONException e) {
                    curKey      = null;
                    e.printStackTrace();
                }
                if (curKey != null)
                    specialtyKeys.add(curKey);
            }
        }

        discountKeys            = new ArrayList<String>();
        jsonArr                 = jsonObjRepresentation.optJSONArray("discount_keys");
        if (jsonArr != null) {
            String curKey;
            for (int i = 0, nItems = jsonArr.length(); i < nItems; ++i) {
                try {
                    curKey      = (String) jsonArr.get(i);
                } catch (JSONException e) {
                    curKey      = null;
                    e.printStackTrace();
                }
                if (curKey != null)
                    discountKeys.add(curKey);
            }
        }

        sequenceOrder           = jsonObjRepresentation.optInt("sequence_order");
        group                   = jsonObjRepresentation.optString("group");

        commentKeys             = new ArrayList<String>();
        jsonArr                 = jsonObjRepresentation.optJSONArray("comment_keys");
        if (jsonArr != null) {
            String curKey;
            for (int i = 0, nItems = jsonArr.length(); i < nItems; ++i) {
                try {
                    curKey      = (String) jsonArr.get(i);
                } catch (JSONException e) {
                    curKey      = null;
                    e.printStackTrace();
                }
                if (curKey != null)
                    commentKeys.add(curKey);
            }
        }

        hasActiveOffers         = jsonObjRepresentation.optBoolean("has_active_offers");
    }

    public String getAddress() {
        return address;
    }

    /**
     * Like the rating, this is NaN when the JSON had no altitude.
     */
    public double getAltitude() {
        return altitude;
    }

    /**
     * Returns the internal list, not a copy, so a caller that adds or removes keys changes this
     * park's keys.
     */
    public ArrayList<String> getAmenityKeys() {
        return amenityKeys;
    }

    public ArrayList<String> getCommentKeys() {
        return commentKeys;
    }

    public String getDescriptionTextKey() {
        return descriptionTextKey;
    }

    public boolean getDiscountActive() {
        return discountActive;
    }

    public String getDiscountBadge() {
        return discountBadge;
    }

    public ArrayList<String> getDiscountKeys() {
        return discountKeys;
    }

    public int getDiscountType() {
        return discountType;
    }

    public String getExpertTipTextKey() {
        return expertTipTextKey;
    }

    public String getGroup() {
        return group;
    }

    public boolean getHasActiveOffers() {
        return hasActiveOffers;
    }

    public String getName() {
        return name;
    }

    public boolean getNewDiscount() {
        return newDiscount;
    }

    public String getPhone() {
        return phone;
    }

    public ArrayList<String> getPictureKeys() {
        return pictureKeys;
    }

    public double getReview0To5VoteAvg() {
        return review0To5VoteAvg;
    }

    public int getSequenceOrder() {
        return sequenceOrder;
    }

    public ArrayList<String> getSpecialtyKeys() {
        return specialtyKeys;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Stores the reference as given. Passing null makes getAmenityKeys return null, unlike after
     * construction.
     */
    public void setAmenityKeys(ArrayList<String> amenityKeys) {
        this.amenityKeys = amenityKeys;
    }

    public void setCommentKeys(ArrayList<String> commentKeys) {
        this.commentKeys = commentKeys;
    }

    public void setDescriptionTextKey(String descriptionTextKey) {
        this.descriptionTextKey = descriptionTextKey;
    }

    public void setDiscountActive(boolean discountActive) {
        this.discountActive = discountActive;
    }

    public void setDiscountBadge(String discountBadge) {
        this.discountBadge = discountBadge;
    }

    public void setDiscountKeys(ArrayList<String> discountKeys) {
        this.discountKeys = discountKeys;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setExpertTipTextKey(String expertTipTextKey) {
        this.expertTipTextKey = expertTipTextKey;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setHasActiveOffers(boolean hasActiveOffers) {
        this.hasActiveOffers = hasActiveOffers;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewDiscount(boolean newDiscount) {
        this.newDiscount = newDiscount;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPictureKeys(ArrayList<String> pictureKeys) {
        this.pictureKeys = pictureKeys;
    }

    public void setReview0To5VoteAvg(double review0To5VoteAvg) {
        this.review0To5VoteAvg = review0To5VoteAvg;
    }

    public void setSequenceOrder(int sequenceOrder) {
        this.sequenceOrder = sequenceOrder;
    }

    public void setSpecialtyKeys(ArrayList<String> specialtyKeys) {
        this.specialtyKeys = specialtyKeys;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}
