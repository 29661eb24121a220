/*
 * Holds one boat rental entry built from a JSON object. The constructor first passes the object to
 * SensibleLocationsBase, then reads each field by key with org.json opt* accessors, so a missing
 * key yields a default instead of throwing. It copies five JSON string arrays into new ArrayLists.
 * After construction the object is a plain mutable holder: getters return fields as stored and
 * setters replace them. compareTo orders instances by sequenceOrder, so sorting a list of them
 * gives ascending catalog order.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store all info related to a Boat Rental.
 */
public class BoatRentals extends SensibleLocationsBase
        implements Comparable<BoatRentals> {

    /**
     * Fixed at 1L; serialization compares this value, so if the base class makes this type
     * serializable, data saved before a field change still loads after it.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String address;
    private String phone;
    private String websiteUrl;
    /**
     * Read with optInt, so it is 0 when discount_type is absent or cannot be read as a number.
     */
    private int discountType;
    /**
     * optDouble leaves this NaN, not 0, when the key is absent, so a test such as avg > 3 is false
     * for that entry and avg < 3 is false as well.
     */
    private double review0To5VoteAvg;
    /**
     * Also NaN when altitude is absent, for the same optDouble reason.
     */
    private double altitude;
    private boolean discountActive;
    private String discountBadge;
    private boolean newDiscount;
    private String descriptionTextKey;
    private String expertTipTextKey;
    /**
     * The constructor always sets each of the five list fields to a new list, so none is null
     * after construction; only a setter can store null.
     */
    private ArrayList<String> pictureKeys;
    private ArrayList<String> amenityKeys;
    private ArrayList<String> specialtyKeys;
    private ArrayList<String> discountKeys;
    /**
     * Sort key for compareTo; it is 0 when sequence_order is absent, so all such entries tie with
     * each other.
     */
    private int sequenceOrder;
    private String group;
    private ArrayList<String> commentKeys;
    private boolean hasActiveOffers;

    /**
     * Sorts ascending by sequenceOrder: 2 against 5 gives -1, 5 against 5 gives 0, 5 against 2
     * gives 1. Explicit comparisons avoid the int overflow that subtraction would hit, e.g.
     * Integer.MIN_VALUE minus 1 wraps to a positive number.
     */
    @Override
    public int compareTo(BoatRentals br) {
        if (this.sequenceOrder < br.sequenceOrder) {
            return -1;
        } else if (this.sequenceOrder == br.sequenceOrder) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * String fields come from optString, which gives an empty string rather than null for a
     * missing key; the boolean fields default to false.
     */
    public BoatRentals(JSONObject boatRental) {
        // Must come first, because Java requires the superclass constructor call before any other
        // statement.
        super(boatRental);

        this.name = boatRental.optString("name");
        this.address = boatRental.optString("address");
        this.phone = boatRental.optString("phone");
        this.websiteUrl = boatRental.optString("website_url");
        this.discountType = boatRental.optInt("discount_type");
        this.review0To5VoteAvg = boatRental.optDouble("review_0_to_5_vote_avg");
        this.altitude = boatRental.optDouble("altitude");
        this.discountActive = boatRental.optBoolean("discount_active");
        this.discountBadge = boatRental.optString("discount_badge");
        this.newDiscount = boatRental.optBoolean("new_discount");
        this.descriptionTextKey = boatRental.optString("description_text_key");
        this.expertTipTextKey = boatRental.optString("expert_tip_text_key");

        // A new list is created even when the key is absent, so getPictureKeys returns an empty
        // list rather than null.
        this.pictureKeys = new ArrayList<String>();
        JSONArray pictureKeysJsonArray =
                boatRental.optJSONArray("picture_keys");
        // optJSONArray returns null when the key is missing or holds a non-array value such as a
        // string; the list then stays empty.
        if (pictureKeysJsonArray != null) {
            int nbElems = pictureKeysJsonArray.length();
            for (int index = 0; index < nbElems; ++index) {
                String itemStr = null;
                try {
                    // Elements must be JSON strings: the cast throws ClassCastException for any
                    // other kind, and only JSONException is caught here.
                    itemStr = (String) pictureKeysJsonArray.get(index);
                } catch (JSONException e) {
                    // On a JSONException the trace is printed and itemStr stays null, so the check
                    // below skips that element and the loop goes on.
                    e.printStackTrace();
                }
                // This check keeps nulls out of the list; for ["a","b"] the list ends as [a, b],
                // in array order.
                if (itemStr != null) {
                    pictureKeys.add(itemStr);
                }
            }
        }

        // Same copy loop as for pictureKeys, applied to amenity_keys.
        this.amenityKeys = new ArrayList<String>();
        JSONArray amenityKeysJsonArray =
                boatRental.optJSONArray("amenity_keys");
        if (amenityKeysJsonArray != null) {
            int nbElems = amenityKeysJsonArray.length();
            for (int index = 0; index < nbElems; ++index) {
                String itemStr = null;
                try {
                    itemStr = (String) amenityKeysJsonArray.get(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (itemStr != null) {
                    amenityKeys.add(itemStr);
                }
            }
        }

        // Same copy loop, applied to specialty_keys.
        this.specialtyKeys = new ArrayList<String>();
        JSONArray specialtyKeysJsonArray =
                boatRental.optJSONArray("specialty_keys");
        if (specialtyKeysJsonArray != null) {
            int nbElems = specialtyKeysJsonArray.length();
            for (int index = 0; index < nbElems; ++index) {
                String itemStr = null;
                try {
                    itemStr = (String) specialtyKeysJsonArray.get(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (itemStr != null) {
                    specialtyKeys.add(itemStr);
                }
            }
        }

        // Same copy loop, applied to discount_keys.
        this.discountKeys = new ArrayList<String>();
        JSONArray discountKeysJsonArray =
                boatRental.optJSONArray("discount_keys");
        if (discountKeysJsonArray != null) {
            int nbElems = discountKeysJsonArray.length();
            for (int index = 0; index < nbElems; ++index) {
                String itemStr = null;
                try {
                    itemStr = (String) discountKeysJsonArray.get(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (itemStr != null) {
                    discountKeys.add(itemStr);
                }
            }
        }

        // The order of these assignments does not matter: each one reads only the JSON object and
        // not another field.
        this.sequenceOrder = boatRental.optInt("sequence_order");
        this.group = boatRental.optString("group");

        // Same copy loop, applied to comment_keys.
        this.commentKeys = new ArrayList<String>();
        JSONArray commentKeysJsonArray =
                boatRental.optJSONArray("comment_keys");
        if (commentKeysJsonArray != null) {
            int nbElems = commentKeysJsonArray.length();
            for (int index = 0; index < nbElems; ++index) {
                String itemStr = null;
                try {
                    itemStr = (String) commentKeysJsonArray.get(index);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (itemStr != null) {
                    commentKeys.add(itemStr);
                }
            }
        }

        // Becomes false when has_active_offers is absent.
        this.hasActiveOffers = boatRental.optBoolean("has_active_offers");
    }

    public String getAddress() {
        return this.address;
    }

    public double getAltitude() {
        return this.altitude;
    }

    /**
     * Returns the stored list itself, so an add or clear by the caller changes this object.
     */
    public ArrayList<String> getAmenityKeys() {
        return this.amenityKeys;
    }

    public ArrayList<String> getCommentKeys() {
        return this.commentKeys;
    }

    public String getDescriptionTextKey() {
        return this.descriptionTextKey;
    }

    public boolean getDiscountActive() {
        return this.discountActive;
    }

    public String getDiscountBadge() {
        return this.discountBadge;
    }

    public ArrayList<String> getDiscountKeys() {
        return this.discountKeys;
    }

    public int getDiscountType() {
        return this.discountType;
    }

    public String getExpertTipTextKey() {
        return this.expertTipTextKey;
    }

    public String getGroup() {
        return this.group;
    }

    public boolean getHasActiveOffers() {
        return this.hasActiveOffers;
    }

    public String getName() {
        return this.name;
    }

    public boolean getNewDiscount() {
        return this.newDiscount;
    }

    public String getPhone() {
        return this.phone;
    }

    public ArrayList<String> getPictureKeys() {
        return this.pictureKeys;
    }

    public double getReview0To5VoteAvg() {
        return this.review0To5VoteAvg;
    }

    public int getSequenceOrder() {
        return this.sequenceOrder;
    }

    public ArrayList<String> getSpecialtyKeys() {
        return this.specialtyKeys;
    }

    public String getWebsiteUrl() {
        return this.websiteUrl;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    /**
     * Stores the given reference without copying; if null is passed, getAmenityKeys returns null
     * afterwards.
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

    /**
     * A new value only takes effect in sorts done later; a list sorted earlier keeps its order.
     */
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
