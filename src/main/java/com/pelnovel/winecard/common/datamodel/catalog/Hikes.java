package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Same JSON layout and ordering rules as the other sequence-ordered catalog entries.
 */
public class Hikes extends SensibleLocationsBase implements Comparable<Hikes>{

	/**
	 * Ascending by sequenceOrder; equal values compare as 0, with no further tie-break.
	 */
	@Override
	public int compareTo(Hikes another) {
		if (sequenceOrder < another.sequenceOrder) return -1;
		else if (sequenceOrder == another.sequenceOrder) return 0;
		return 1;
	}

	private static final long serialVersionUID = 1L;

	/**
	 * Missing string keys become "", missing ints 0, missing booleans false; missing doubles
	 * become NaN.
	 */
	public Hikes(JSONObject jsonObj)
	{
		super(jsonObj);
		this.name = jsonObj.optString("name");
		this.address = jsonObj.optString("address");
		this.phone = jsonObj.optString("phone");
		this.websiteUrl = jsonObj.optString("website_url");
		this.discountType = jsonObj.optInt("discount_type");
		// optDouble returns NaN for an absent or non-numeric value, so test with Double.isNaN.
		this.review0To5VoteAvg = jsonObj.optDouble("review_0_to_5_vote_avg");
		this.altitude = jsonObj.optDouble("altitude");
		this.discountActive = jsonObj.optBoolean("discount_active");
		this.discountBadge = jsonObj.optString("discount_badge");
		this.newDiscount = jsonObj.optBoolean("new_discount");
		this.descriptionTextKey = jsonObj.optString("description_text_key");
		this.expertTipTextKey = jsonObj.optString("expert_tip_text_key");
		
		String temp_str;
		// Each key list is always non-null after construction, empty when the array is absent.
		pictureKeys = new ArrayList<String>();
		JSONArray temp = jsonObj.optJSONArray("picture_keys");
		if (temp!=null)
		{
			temp_str = null;
			for(int i=0,tempCount=temp.length();i<tempCount;i++)
			{
				try {
					// A non-string element throws ClassCastException, which is not caught here, so
					// construction fails for the whole entry.
					temp_str = (String)temp.get(i);
				} catch (JSONException e) {
					// Reset so a failed read never repeats the previous element.
					temp_str = null;
					e.printStackTrace();
				}
				// Duplicates are kept in order; only nulls are skipped.
				if(temp_str!=null) pictureKeys.add(temp_str);
			}
		}
		
		amenityKeys = new ArrayList<String>();
		temp = jsonObj.optJSONArray("amenity_keys");
		if (temp!=null)
		{
			temp_str = null;
			for(int i=0,tempCount=temp.length();i<tempCount;i++)
			{
				try {
					temp_str = (String)temp.get(i);
				} catch (JSONException e) {
					temp_str = null;
					e.printStackTrace();
				}
				if(temp_str!=null) amenityKeys.add(temp_str);
			}
		}
		
		specialtyKeys = new ArrayList<String>();
		temp = jsonObj.optJSONArray("specialty_keys");
		if (temp!=null)
		{
			temp_str = null;
			for(int i=0,tempCount=temp.length();i<tempCount;i++)
			{
				try {
					temp_str = (String)temp.get(i);
				} catch (JSONException e) {
					temp_str = null;
					e.printStackTrace();
				}
				if(temp_str!=null) specialtyKeys.add(temp_str);
			}
		}

		discountKeys = new ArrayList<String>();
		temp = jsonObj.optJSONArray("discount_keys");
		if (temp!=null)
		{
			temp_str = null;
			for(int i=0,tempCount=temp.length();i<tempCount;i++)
			{
				try {
					temp_str = (String)temp.get(i);
				} catch (JSONException e) {
					temp_str = null;
					e.printStackTrace();
				}
				if(temp_str!=null) discountKeys.add(temp_str);
			}
		}

		// A missing sequence_order becomes 0 and sorts before positive orders.
		this.sequenceOrder = jsonObj.optInt("sequence_order");
		this.group = jsonObj.optString("group");
		
		// Same pattern as pictureKeys: an absent array gives an empty list.
		commentKeys = new ArrayList<String>();
		temp = jsonObj.optJSONArray("comment_keys");
		if (temp!=null)
		{
			temp_str = null;
			for(int i=0,tempCount=temp.length();i<tempCount;i++)
			{
				try {
					temp_str = (String)temp.get(i);
				} catch (JSONException e) {
					temp_str = null;
					e.printStackTrace();
				}
				if(temp_str!=null) commentKeys.add(temp_str);
			}
		}
		
		this.hasActiveOffers = jsonObj.optBoolean("has_active_offers");
	}
	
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
	private ArrayList<String> pictureKeys;
	private ArrayList<String> amenityKeys;
	private ArrayList<String> specialtyKeys;
	private ArrayList<String> discountKeys;
	private int sequenceOrder;
	private String group;
	private ArrayList<String> commentKeys;
	private boolean hasActiveOffers;
	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * @return the address
	 */
	public String getAddress() {
		return address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(String address) {
		this.address = address;
	}
	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone) {
		this.phone = phone;
	}
	/**
	 * @return the websiteUrl
	 */
	public String getWebsiteUrl() {
		return websiteUrl;
	}
	/**
	 * @param websiteUrl the websiteUrl to set
	 */
	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}
	/**
	 * @return the discountType
	 */
	public int getDiscountType() {
		return discountType;
	}
	/**
	 * @param discountType the discountType to set
	 */
	public void setDiscountType(int discountType) {
		this.discountType = discountType;
	}
	/**
	 * @return the review0To5VoteAvg
	 */
	public double getReview0To5VoteAvg() {
		return review0To5VoteAvg;
	}
	/**
	 * @param review0To5VoteAvg the review0To5VoteAvg to set
	 */
	public void setReview0To5VoteAvg(double review0To5VoteAvg) {
		this.review0To5VoteAvg = review0To5VoteAvg;
	}
	/**
	 * @return the altitude
	 */
	public double getAltitude() {
		return altitude;
	}
	/**
	 * @param altitude the altitude to set
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}
	/**
	 * @return the discountActive
	 */
	public boolean getDiscountActive() {
		return discountActive;
	}
	/**
	 * @param discountActive the discountActive to set
	 */
	public void setDiscountActive(boolean discountActive) {
		this.discountActive = discountActive;
	}
	/**
	 * @return the discountBadge
	 */
	public String getDiscountBadge() {
		return discountBadge;
	}
	/**
	 * @param discountBadge the discountBadge to set
	 */
	public void setDiscountBadge(String discountBadge) {
		this.discountBadge = discountBadge;
	}
	/**
	 * @return the newDiscount
	 */
	public boolean getNewDiscount() {
		return newDiscount;
	}
	/**
	 * @param newDiscount the newDiscount to set
	 */
	public void setNewDiscount(boolean newDiscount) {
		this.newDiscount = newDiscount;
	}
	/**
	 * @return the descriptionTextKey
	 */
	public String getDescriptionTextKey() {
		return descriptionTextKey;
	}
	/**
	 * @param descriptionTextKey the descriptionTextKey to set
	 */
	public void setDescriptionTextKey(String descriptionTextKey) {
		this.descriptionTextKey = descriptionTextKey;
	}
	/**
	 * @return the expertTipTextKey
	 */
	public String getExpertTipTextKey() {
		return expertTipTextKey;
	}
	/**
	 * @param expertTipTextKey the expertTipTextKey to set
	 */
	public void setExpertTipTextKey(String expertTipTextKey) {
		this.expertTipTextKey = expertTipTextKey;
	}
	/**
	 * @return the pictureKeys
	 */
	public ArrayList<String> getPictureKeys() {
		return pictureKeys;
	}
	/**
	 * @param pictureKeys the pictureKeys to set
	 */
	public void setPictureKeys(ArrayList<String> pictureKeys) {
		this.pictureKeys = pictureKeys;
	}
	/**
	 * @return the amenityKeys
	 */
	public ArrayList<String> getAmenityKeys() {
		return amenityKeys;
	}
	/**
	 * @param amenityKeys the amenityKeys to set
	 */
	public void setAmenityKeys(ArrayList<String> amenityKeys) {
		this.amenityKeys = amenityKeys;
	}
	/**
	 * @return the specialtyKeys
	 */
	public ArrayList<String> getSpecialtyKeys() {
		return specialtyKeys;
	}
	/**
	 * @param specialtyKeys the specialtyKeys to set
	 */
	public void setSpecialtyKeys(ArrayList<String> specialtyKeys) {
		this.specialtyKeys = specialtyKeys;
	}
	/**
	 * @return the discountKeys
	 */
	public ArrayList<String> getDiscountKeys() {
		return discountKeys;
	}
	/**
	 * @param discountKeys the discountKeys to set
	 */
	public void setDiscountKeys(ArrayList<String> discountKeys) {
		this.discountKeys = discountKeys;
	}
	/**
	 * @return the sequenceOrder
	 */
	public int getSequenceOrder() {
		return sequenceOrder;
	}
	/**
	 * @param sequenceOrder the sequenceOrder to set
	 */
	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}
	/**
	 * @return the group
	 */
	public String getGroup() {
		return group;
	}
	/**
	 * @param group the group to set
	 */
	public void setGroup(String group) {
		this.group = group;
	}
	/**
	 * @return the commentKeys
	 */
	public ArrayList<String> getCommentKeys() {
		return commentKeys;
	}
	/**
	 * @param commentKeys the commentKeys to set
	 */
	public void setCommentKeys(ArrayList<String> commentKeys) {
		this.commentKeys = commentKeys;
	}
	/**
	 * @return the hasActiveOffers
	 */
	public boolean getHasActiveOffers() {
		return hasActiveOffers;
	}
	/**
	 * @param hasActiveOffers the hasActiveOffers to set
	 */
	public void setHasActiveOffers(boolean hasActiveOffers) {
		this.hasActiveOffers = hasActiveOffers;
	}
	
}
