/*
 * Represents one outdoor location in the catalog, filled from a JSON object and ordered by its
 * sequence number. After the superclass constructor handles the JSON, the scalar fields are read
 * with opt accessors, so absent keys fall back to empty strings, 0, NaN or false. Five arrays of
 * string keys are copied into new lists, and elements that fail to load are dropped. Setters allow
 * later edits, and compareTo sorts entries from lowest to highest sequence order.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Outdoors extends SensibleLocationsBase implements Comparable<Outdoors> {

    private static final long serialVersionUID = 1L;

    private String name;
    private String address;
    private String phone;
    private String websiteUrl;


    private int discountType;
    private double review0To5VoteAvg;
    private double altitude;
    private boolean discountActive;
    private String discountBadge;
    private boolean newDiscount;
    private String descriptionTextKey;
    private String expertTipTextKey;
    /**
     * None of the five key lists is null once the constructor returns, because each begins empty
     * even if its JSON array is missing; a setter can still replace any of them, null included.
     */
    private ArrayList<String> pictureKeys;
    private ArrayList<String> amenityKeys;
    private ArrayList<String> specialtyKeys;
    private ArrayList<String> discountKeys;
    private int sequenceOrder;

    /**
     * Key string for group name text
     */
    private String group;

    /**
     * Array of keys for comments text
     */
    private ArrayList<String> commentKeys;

    /**
     * Flag for active offer
     */
    private boolean hasActiveOffers;


    public Outdoors (JSONObject obj) {
        super(obj);

        name = obj.optString( "name" );
        address = obj.optString("address");
        phone = obj.optString( "phone" );
        websiteUrl = obj.optString( "website_url" );

        // discount_type defaults to 0 when absent.
        discountType = obj.optInt( "discount_type" );
        // Both the vote average and altitude read as NaN when absent, and NaN compares false with
        // every number, so use Double.isNaN to spot a missing value.
        review0To5VoteAvg = obj.optDouble(  "review_0_to_5_vote_avg" );
        altitude = obj.optDouble( "altitude" );
        discountActive = obj.optBoolean( "discount_active" );

        discountBadge = obj.optString( "discount_badge" );
        newDiscount = obj.optBoolean( "new_discount" );

        descriptionTextKey = obj.optString( "description_text_key" );
        expertTipTextKey = obj.optString( "expert_tip_text_key" );

        // Creating the list first means it remains empty rather than null if picture_keys is
        // missing or holds something other than an array.
        pictureKeys = new ArrayList<>();
        JSONArray picturesJSON = obj.optJSONArray( "picture_keys" );
        if (picturesJSON != null) {
            int len = picturesJSON.length();
            // Elements are cast straight to String, so only JSON strings are accepted as they are;
            // for ["x","y","z"] the list ends with three keys in the same order.
            for (int i=0; i<len; i++) {
                // Starting each pass with null ensures a failed read cannot carry over the string
                // from the element before.
                String value = null;
                try {
                    value = (String) picturesJSON.get(i);
                } catch (JSONException e) {
                    // If get throws, value is still null, so the element is left out and the
                    // remaining elements are still read.
                    e.printStackTrace();
                }

                if (value!=null) {
                    pictureKeys.add(value);
                }
            }
        }

        // The amenity, specialty and discount arrays are copied the same way as the pictures: a
        // new list, an optional array, and each readable string added in order.
        amenityKeys = new ArrayList<>();
        JSONArray amenitiesJSON = obj.optJSONArray( "amenity_keys" );
        if (amenitiesJSON != null) {
            int len = amenitiesJSON.length();
            for (int i=0; i<len; i++) {
                String value = null;
                try {
                    value = (String) amenitiesJSON.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (value!=null) {
                    amenityKeys.add(value);
                }
            }
        }

        specialtyKeys = new ArrayList<>();
        JSONArray specialtiesJSON = obj.optJSONArray( "specialty_keys" );
        if (specialtiesJSON != null) {
            int len = specialtiesJSON.length();
            for (int i=0; i<len; i++) {
                String value = null;
                try {
                    value = (String) specialtiesJSON.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (value!=null) {
                    specialtyKeys.add(value);
                }
            }
        }

        discountKeys = new ArrayList<>();
        JSONArray discountsJSON = obj.optJSONArray( "discount_keys" );
        if (discountsJSON != null) {
            int len = discountsJSON.length();
            for (int i=0; i<len; i++) {
                String value = null;
                try {
                    value = (String) discountsJSON.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (value!=null) {
                    discountKeys.add(value);
                }
            }
        }

        // sequence_order defaults to 0, placing entries without it before any with a positive
        // order.
        sequenceOrder = obj.optInt( "sequence_order" );

        group = obj.optString( "group" );
        // Comment keys are copied with the same loop as the other lists.
        commentKeys = new ArrayList<>();

        JSONArray specialComments = obj.optJSONArray("comment_keys");
        if (specialComments != null) {
            int len = specialComments.length();
            for (int i = 0; i < len; i++) {
                String value = null;
                try {
                    value = (String) specialComments.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (value!=null) {
                    commentKeys.add(value);
                }
            }
        }

        // has_active_offers defaults to false and is set independently of the two discount flags.
        hasActiveOffers = obj.optBoolean("has_active_offers");

    }

    public String getAddress() {
        return address;
    }

    public double getAltitude() {
        return altitude;
    }

    /**
     * Hands back the list held by this object rather than a copy, so edits made through it change
     * this object.
     */
    public ArrayList<String> getAmenityKeys() {
        return amenityKeys;
    }

    /**
     * Like the other list getters, returns the live list.
     */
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
     * Keeps the caller's list reference directly, so the caller's later edits affect this object,
     * and null is stored without complaint.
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


    @Override
    public int compareTo(Outdoors other) {
        // Comparing with < and == avoids the overflow that subtraction could cause; orders 9 and 3
        // return 1, so the location with 3 sorts earlier.
        if ( this.sequenceOrder < other.sequenceOrder ) {
            return -1;
        }
        else if ( this.sequenceOrder == other.sequenceOrder ) {
            // Ties yield 0, so a stable sort leaves locations with the same order where they were.
            return 0;
        }
        else {
            return 1;
        }
    }
}
