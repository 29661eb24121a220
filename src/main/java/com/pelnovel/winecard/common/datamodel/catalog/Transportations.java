/*
 * Describes one transport location read from JSON and built on SensibleLocationsBase, which
 * receives the same JSON object first. The constructor copies contact details, discount flags, a
 * rating, altitude and text keys as scalars. It then fills five string lists (pictures, amenities,
 * specialties, discounts, comments) with keys that point to other catalog records. Scalar keys
 * missing from the JSON fall back to the org.json defaults: the empty string, 0, false, or NaN for
 * doubles. compareTo orders instances by sequenceOrder. The list getters hand back the stored
 * lists themselves, so callers who edit them change this record.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transportations extends SensibleLocationsBase implements Comparable<Transportations> {

	//<editor-fold desc="Properties" defaultstate="collapsed">
    private static final long serialVersionUID = 1L;
    /**
     * Name
     */
    private String name;
    /**
     * Address
     */
    private String address;
    /**
     * Telephone number
     */
    private String phone;
    /**
     * Internet presence
     */
    private String websiteUrl;
    /**
     * Discount type
     */
    private int discountType;
    /**
     * User Ratings (Average) for this record (Range is 0 to 5)
     */
    private double review0To5VoteAvg;
    /**
     * Altitude
     */
    private double altitude;
    /**
     * Discount available
     */
    private boolean discountActive;
    /**
     * Short title for discount availability, e.g. Discount 10 %
     */
    private String discountBadge;
    /**
     * Marks a new discount
     */
    private boolean newDiscount;
    /**
     * Description's key relation to table Texts
     */
    private String descriptionTextKey;
    /**
     * Expert tip's key relation to table Texts
     */
    private String expertTipTextKey;
    /**
     * Key relation to table Pictures
     */
    private ArrayList<String> pictureKeys;
    /**
     * Key relation to table Amenities
     */
    private ArrayList<String> amenityKeys;
    /**
     * Key relation to table Specialties
     */
    private ArrayList<String> specialtyKeys;
    /**
     * Key relation to table Discounts
     */
    private ArrayList<String> discountKeys;
    /**
     * Position used by compareTo; lower values sort first, and a missing sequence_order reads as
     * 0.
     */
    private int sequenceOrder;
    /**
     * Group
     */
    private String group;
    /**
     * Key relation to table Comments
     */
    private ArrayList<String> commentKeys;
    /**
     * Whether active offers exist
     */
    private boolean hasActiveOffers;
    //</editor-fold>
    
    
    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public Transportations(JSONObject jsonObject) {
    	// The base class gets the same JSON object first, and the fields below are set only after
    	// it returns.
    	super(jsonObject);
        
        this.name = jsonObject.optString("name");
        this.address = jsonObject.optString("address");
        this.phone = jsonObject.optString("phone");
        this.websiteUrl = jsonObject.optString("website_url");
        // A missing discount_type reads as 0.
        this.discountType = jsonObject.optInt("discount_type");
        // Stored as read, without clamping to the 0 to 5 range; a missing value becomes NaN rather
        // than 0.
        this.review0To5VoteAvg = jsonObject.optDouble("review_0_to_5_vote_avg");
        // A missing altitude also reads as NaN rather than 0.
        this.altitude = jsonObject.optDouble("altitude");
        // optBoolean gives false when discount_active is absent, and the same holds for
        // new_discount below.
        this.discountActive = jsonObject.optBoolean("discount_active");
        this.discountBadge = jsonObject.optString("discount_badge");
        this.newDiscount = jsonObject.optBoolean("new_discount");
        this.descriptionTextKey = jsonObject.optString("description_text_key");
        this.expertTipTextKey = jsonObject.optString("expert_tip_text_key");
        
        // relations keys
        this.pictureKeys = new ArrayList<>();
        // Each key list is created before its array is read, so after construction it is empty,
        // never null, even when the JSON has no such array. The same jsonAr variable is reused for
        // all five arrays.
        JSONArray jsonAr = jsonObject.optJSONArray("picture_keys");
        if(jsonAr !=null){
            int len = jsonAr.length();
            for (int i=0;i < len; i++) {
                // id stays null only when get throws. Such entries are skipped instead of being
                // added, and the loop moves on to the next index.
                String id = null;
                try {
                    id = (String) jsonAr.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(id!=null) {
                    this.pictureKeys.add(id);
                }
            }
        }
        
        // Follows the same pattern as picture_keys: a fresh list, an absent array leaves it empty,
        // and entries that fail to read are dropped.
        this.amenityKeys = new ArrayList<>();
        jsonAr = jsonObject.optJSONArray("amenity_keys");
        if(jsonAr !=null){
            int len = jsonAr.length();
            for (int i=0;i < len; i++) {
                String id = null;
                try {
                    id = (String) jsonAr.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(id!=null) {
                    this.amenityKeys.add(id);
                }
            }
        }
        
        // Specialty keys are read with the same loop.
        this.specialtyKeys = new ArrayList<>();
        jsonAr = jsonObject.optJSONArray("specialty_keys");
        if(jsonAr !=null){
            int len = jsonAr.length();
            for (int i=0;i < len; i++) {
                String id = null;
                try {
                    id = (String) jsonAr.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(id!=null) {
                    this.specialtyKeys.add(id);
                }
            }
        }
        
        // Discount keys are read with the same loop.
        this.discountKeys = new ArrayList<>();
        jsonAr = jsonObject.optJSONArray("discount_keys");
        if(jsonAr !=null){
            int len = jsonAr.length();
            for (int i=0;i < len; i++) {
                String id = null;
                try {
                    id = (String) jsonAr.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(id!=null) {
                    this.discountKeys.add(id);
                }
            }
        }
        
        // A missing sequence_order becomes 0, and a missing group becomes the empty string.
        this.sequenceOrder = jsonObject.optInt("sequence_order");
        this.group = jsonObject.optString("group");
        
        // Comment keys are read with the same loop as the other lists.
        this.commentKeys = new ArrayList<>();
        jsonAr = jsonObject.optJSONArray("comment_keys");
        if(jsonAr !=null){
            int len = jsonAr.length();
            for (int i=0;i < len; i++) {
                String id = null;
                try {
                    id = (String) jsonAr.get(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(id!=null) {
                    this.commentKeys.add(id);
                }
            }
        }
        
        // Set to false when has_active_offers is absent.
        this.hasActiveOffers = jsonObject.optBoolean("has_active_offers");
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Getter" defaultstate="collapsed">
    public String getAddress() {
    	return address;
    }

    public double getAltitude() {
    	return altitude;
    }

    /**
     * Returns the live list, so adding to or removing from it changes this record; the other list
     * getters behave the same way.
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

    /**
     * Keeps the JSON array order, minus entries that failed to read.
     */
    public ArrayList<String> getPictureKeys() {
    	return pictureKeys;
    }

    /**
     * May be NaN when the JSON lacked review_0_to_5_vote_avg.
     */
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
	//</editor-fold>
    
    
    //<editor-fold desc="Setter" defaultstate="collapsed">
    public void setAddress(String value) {
    	this.address = value;
    	return;
    }

    public void setAltitude(double value) {
    	this.altitude = value;
    	return;
    }

    /**
     * Stores the given list as is, null included, and later getters return that same object; the
     * other list setters behave the same way.
     */
    public void setAmenityKeys(ArrayList<String> value) {
    	this.amenityKeys = value;
    	return;
    }

    public void setCommentKeys(ArrayList<String> value) {
    	this.commentKeys = value;
    	return;
    }

    public void setDescriptionTextKey(String value) {
    	this.descriptionTextKey = value;
    	return;
    }

    public void setDiscountActive(boolean value) {
    	this.discountActive = value;
    	return;
    }

    public void setDiscountBadge(String value) {
    	this.discountBadge = value;
    	return;
    }

    public void setDiscountKeys(ArrayList<String> value) {
    	this.discountKeys = value;
    	return;
    }

    public void setDiscountType(int value) {
    	this.discountType = value;
    	return;
    }

    public void setExpertTipTextKey(String value) {
    	this.expertTipTextKey = value;
    	return;
    }

    public void setGroup(String value) {
    	this.group = value;
    	return;
    }

    public void setHasActiveOffers(boolean value) {
    	this.hasActiveOffers = value;
    	return;
    }

    public void setName(String value) {
    	this.name = value;
    	return;
    }

    public void setNewDiscount(boolean value) {
    	this.newDiscount = value;
    	return;
    }

    public void setPhone(String value) {
    	this.phone = value;
    	return;
    }

    public void setPictureKeys(ArrayList<String> value) {
    	this.pictureKeys = value;
    	return;
    }

    public void setReview0To5VoteAvg(double value) {
    	this.review0To5VoteAvg = value;
    	return;
    }

    public void setSequenceOrder(int value) {
    	this.sequenceOrder = value;
    	return;
    }

    public void setSpecialtyKeys(ArrayList<String> value) {
    	this.specialtyKeys = value;
    	return;
    }

    public void setWebsiteUrl(String value) {
    	this.websiteUrl = value;
    	return;
    }
    //</editor-fold>
    
    
  //<editor-fold desc="Sorting comparer" defaultstate="collapsed">
    @Override
    public int compareTo(Transportations to) {
        // Sorts ascending by sequenceOrder: 2 against 5 gives -1 and equal values give 0, so ties
        // keep their input order under a stable sort such as Collections.sort.
        if (this.sequenceOrder < to.sequenceOrder) {
            return -1;
        }
        if (this.sequenceOrder == to.sequenceOrder) {
            return 0;
        }
        return 1;

    }
    //</editor-fold>

}
