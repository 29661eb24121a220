/*
 * Models a waterfall location parsed from a catalog JSON record: contact and position details,
 * discount flags, a review average and lists of keys that point at pictures, amenities,
 * specialties, discounts and comments held elsewhere. The constructor reads every field once with
 * org.json's opt accessors, so absent keys become defaults instead of errors. compareTo orders
 * instances by sequenceOrder for sorting. Key lists are returned and replaced by reference, so a
 * caller's edits to a returned list change this object.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Waterfalls extends SensibleLocationsBase implements Comparable<Waterfalls> {
	private static final long serialVersionUID = 1L;
  
	private String address;
	private double altitude;
	private ArrayList<String> amenityKeys;
	private ArrayList<String> commentKeys;
	private String descriptionTextKey;
	private boolean discountActive;
	private String discountBadge;
	private ArrayList<String> discountKeys;
	private int discountType;
	private String expertTipTextKey;
	private String group;
	private boolean hasActiveOffers;
	private String name;
	private boolean newDiscount;
	private String phone;
	private ArrayList<String> pictureKeys;
	/**
	 * Read with optDouble, so it is NaN when the record has no review average.
	 */
	private double review0To5VoteAvg;
	private int sequenceOrder;
	private ArrayList<String> specialtyKeys;
	private String websiteUrl;

	/**
	 * Example: 3 against 5 gives -1 and 5 against 3 gives 1. Equal orders give 0, so such entries
	 * tie. Comparing rather than subtracting avoids int overflow for extreme values.
	 */
	@Override
    public int compareTo(Waterfalls aWaterfall) {
		// ascending order
        if(sequenceOrder < aWaterfall.sequenceOrder) {
			return -1;
		}
		else if(sequenceOrder == aWaterfall.sequenceOrder) {
			return 0;
		}
		else {
			return 1;
		}
    }	
	
	public Waterfalls(JSONObject jobject) {
		super(jobject);

		// A missing key gives an empty string from optString, 0 from optInt, NaN from optDouble
		// and false from optBoolean.
		this.name = jobject.optString("name");
		this.address = jobject.optString("address");
		this.phone = jobject.optString("phone");
		this.websiteUrl = jobject.optString("website_url");
		this.discountType = jobject.optInt("discount_type");
		this.review0To5VoteAvg = jobject.optDouble("review_0_to_5_vote_avg");
		this.altitude = jobject.optDouble("altitude");        
		this.discountActive = jobject.optBoolean("discount_active");
		this.discountBadge = jobject.optString("discount_badge");
		this.newDiscount = jobject.optBoolean("new_discount");
		this.descriptionTextKey = jobject.optString("description_text_key");
		this.expertTipTextKey = jobject.optString("expert_tip_text_key");
		// Each key list starts empty, so it is never null after construction even when its JSON
		// array is absent.
		this.pictureKeys = new ArrayList<String>();
		JSONArray jaArray = jobject.optJSONArray("picture_keys");	
		if(jaArray != null) {
			for (int i=0; i < jaArray.length(); i++) {
				String k = null;
				try {
					// Each element is cast to String; a JSONException leaves k null and that
					// element is skipped, so the list holds only non-null strings.
					k = (String) jaArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(k!=null) this.pictureKeys.add(k);			
			}			
		}		
		// Same parsing as for picture keys, applied to "amenity_keys".
		this.amenityKeys = new ArrayList<String>();
		jaArray = jobject.optJSONArray("amenity_keys");		
		if(jaArray != null) {
			for (int i=0; i < jaArray.length(); i++) {
				String k = null;
				try {
					k = (String) jaArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(k!=null) this.amenityKeys.add(k);			
			}
		}
		// Same parsing, applied to "specialty_keys".
		this.specialtyKeys = new ArrayList<String>();
		jaArray = jobject.optJSONArray("specialty_keys");		
		if(jaArray != null) {
			for (int i=0; i < jaArray.length(); i++) {
				String k = null;
				try {
					k = (String) jaArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(k!=null) this.specialtyKeys.add(k);			
			}
		}
		// Same parsing, applied to "discount_keys".
		this.discountKeys = new ArrayList<String>();
		jaArray = jobject.optJSONArray("discount_keys");		
		if(jaArray != null) {
			for (int i=0; i < jaArray.length(); i++) {
				String k = null;
				try {
					k = (String) jaArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(k!=null) this.discountKeys.add(k);			
			}			
		}		
		// A missing "sequence_order" gives 0, so such entries sort before any with a positive
		// order.
		this.sequenceOrder = jobject.optInt("sequence_order");
		this.group = jobject.optString("group");
		// Same parsing, applied to "comment_keys".
		this.commentKeys = new ArrayList<String>();
		jaArray = jobject.optJSONArray("comment_keys");		
		if(jaArray != null) {
			for (int i=0; i < jaArray.length(); i++) {
				String k = null;
				try {
					k = (String) jaArray.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(k!=null) this.commentKeys.add(k);			
			}			
		}
		this.hasActiveOffers = jobject.optBoolean("has_active_offers");

	} 
	
	public String getAddress() {
		return address;
	}
	
	public double getAltitude() {
		return altitude;
	}
	
	/**
	 * Returns the live list, not a copy.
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
	 * Stores the given list as is; passing null makes getAmenityKeys return null.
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

	/**
	 * Stores the reference, so later changes to the caller's list show through getPictureKeys.
	 */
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
