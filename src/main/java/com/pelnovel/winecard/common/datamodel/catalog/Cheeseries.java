/*
 * Models one cheese shop entry from the catalog JSON. The SensibleLocationsBase constructor reads
 * its share of the object first. This class then pulls contact details, an average vote, discount
 * flags, text keys and five string-key lists. Every list is built the same way: it starts empty
 * and fills from a JSON array when one is present, so no list field is null right after
 * construction. Entries sort by sequence order through compareTo, and the getters hand out the
 * stored references.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Cheeseries extends SensibleLocationsBase implements Comparable<Cheeseries> {
    private static final long serialVersionUID = 1L;
    private ArrayList<String> amenityKeys;
    private String discountBadge;
    /**
     * The vote average is stored as parsed, and nothing here clamps it to any range. It is NaN
     * when the key is absent.
     */
    private double review0To5VoteAvg;
    private String expertTipTextKey;
    private String address;
    private String name;
    private String websiteUrl;
    private boolean discountActive;
    private ArrayList<String> discountKeys;
    private boolean hasActiveOffers;
    private boolean newDiscount;
    private double altitude;
    private ArrayList<String> specialtyKeys;
    private String descriptionTextKey;
    private String group;
    private ArrayList<String> commentKeys;
    /**
     * The only field that compareTo reads.
     */
    private int sequenceOrder;
    private ArrayList<String> pictureKeys;
    private String discountDescriptionTextKey;
    /**
     * An integer code copied as is; this class gives its values no meaning and has no branch on
     * them.
     */
    private int discountType;
    private String phone;

    /**
     * Compares sequence orders only, for example 2 against 5 gives -1. Entries with equal orders
     * return 0, so a stable sort such as Collections.sort keeps them in their original relative
     * order.
     */
    @Override
    public int compareTo(Cheeseries cheeseries) {
        int valueCurrent = sequenceOrder;
        int valueOtherCheeseries = cheeseries.sequenceOrder;

        if (valueCurrent < valueOtherCheeseries) {
            return -1;
        } else if (valueCurrent == valueOtherCheeseries) {
            return 0;
        } else {
            return 1;
        }
    }

    public Cheeseries(JSONObject objJson) {
        super(objJson);

        // optString falls back to an empty string for absent keys. Name, address, phone and
        // website URL are therefore not null straight after construction.
        name = objJson.optString("name");
        address = objJson.optString("address");
        phone = objJson.optString("phone");

        websiteUrl = objJson.optString("website_url");
        // discount_type falls back to 0 when absent, so a stored 0 cannot be told apart from a
        // missing key. The altitude and vote average below become NaN instead.
        discountType = objJson.optInt("discount_type");
        review0To5VoteAvg = objJson.optDouble("review_0_to_5_vote_avg");

        altitude = objJson.optDouble("altitude");
        // Both discount flags read false when their keys are missing, and so does
        // has_active_offers at the end of the constructor.
        discountActive = objJson.optBoolean("discount_active");
        discountBadge = objJson.optString("discount_badge");
        newDiscount = objJson.optBoolean("new_discount");

        descriptionTextKey = objJson.optString("description_text_key");
        expertTipTextKey = objJson.optString("expert_tip_text_key");
        discountDescriptionTextKey = objJson.optString("discount_description_text_key");

        // keysJsonArray is reassigned from optJSONArray before each of the five list blocks. A
        // missing array in a later block therefore yields null there and leaves that list empty,
        // instead of reusing the previous block's array.
        pictureKeys = new ArrayList<String>();
        JSONArray keysJsonArray = objJson.optJSONArray("picture_keys");
        if (keysJsonArray != null) {
            int count = keysJsonArray.length();
            for (int i=0; i<count; i++) {
                String key = null;

                // A JSONException on one element is printed and the element is dropped. The list
                // can end up shorter than the JSON array but keeps the order of the keys that were
                // read.
                try {
                    key = (String)keysJsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (key != null) {
                    pictureKeys.add(key);
                }
            }
        }

        // Amenity keys are read with the same steps as the picture keys. Duplicate keys are kept,
        // since every non-null key is added as it comes.
        amenityKeys = new ArrayList<String>();
        keysJsonArray = objJson.optJSONArray("amenity_keys");
        if (keysJsonArray != null) {
            int count = keysJsonArray.length();
            for (int i=0; i<count; i++) {
                String key = null;

                try {
                    key = (String)keysJsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (key != null) {
                    amenityKeys.add(key);
                }
            }
        }

        // Specialty keys are read in the same way, so an absent or non-array specialty_keys leaves
        // an empty list.
        specialtyKeys = new ArrayList<String>();
        keysJsonArray = objJson.optJSONArray("specialty_keys");
        if (keysJsonArray != null) {
            int count = keysJsonArray.length();
            for (int i=0; i<count; i++) {
                String key = null;

                try {
                    key = (String)keysJsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (key != null) {
                    specialtyKeys.add(key);
                }
            }
        }

        // Discount keys are read the same way. This list is separate from the discountActive and
        // discountBadge fields and is not checked against them.
        discountKeys = new ArrayList<String>();
        keysJsonArray = objJson.optJSONArray("discount_keys");
        if (keysJsonArray != null) {
            int count = keysJsonArray.length();
            for (int i=0; i<count; i++) {
                String key = null;

                try {
                    key = (String)keysJsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (key != null) {
                    discountKeys.add(key);
                }
            }
        }

        // Sequence order defaults to 0 when absent. Such entries sort before any entry with a
        // positive order and alongside others at 0.
        sequenceOrder = objJson.optInt("sequence_order");
        group = objJson.optString("group");

        // Comment keys are read last among the lists, with the same skip-on-error loop.
        commentKeys = new ArrayList<String>();
        keysJsonArray = objJson.optJSONArray("comment_keys");
        if (keysJsonArray != null) {
            int count = keysJsonArray.length();
            for (int i=0; i<count; i++) {
                String key = null;

                try {
                    key = (String)keysJsonArray.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (key != null) {
                    commentKeys.add(key);
                }
            }
        }

        hasActiveOffers = objJson.optBoolean("has_active_offers");
    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Returns the stored list, not a copy, so changes made through it show up in this object. The
     * other list getters behave the same way.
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

    public String getDiscountDescriptionTextKey() {
        return discountDescriptionTextKey;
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
     * Stores the passed reference without copying and accepts null. Later changes the caller makes
     * to that list are seen here, and the other list setters work the same way.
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

    public void setDiscountDescriptionTextKey(String discountDescriptionTextKey) {
        this.discountDescriptionTextKey = discountDescriptionTextKey;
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
     * Changing the order after entries are already in a sorted collection does not reposition
     * them; the caller has to sort again.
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
