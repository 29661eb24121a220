/*
 * Builds one catalog record from a JSON object, reading each known key with the org.json opt
 * accessors. An absent key therefore yields a default instead of throwing: 0 for ints, NaN for
 * doubles, false for booleans and a non-null string for strings. Five string arrays are copied
 * into fresh ArrayLists, and entries that fail to read are skipped. After construction the object
 * only holds data: getters return the stored values and the lists themselves, and setters replace
 * them without checks. Instances sort ascending by sequenceOrder through compareTo.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Distilleries extends SensibleLocationsBase implements Comparable<Distilleries> {
	private static final long serialVersionUID = 1L;

	private String name;
	private String address;
	private String phone;
	private String websiteUrl;
	private int discountType;
	/**
	 * Holds NaN when review_0_to_5_vote_avg is absent or not numeric, so a test such as avg > 3 is
	 * false for that record; check Double.isNaN before showing or averaging it.
	 */
	private double review0To5VoteAvg;
	/**
	 * Also NaN when altitude is absent, so it cannot be told apart from bad input by value alone.
	 */
	private double altitude;
	private boolean discountActive;
	private String discountBadge;
	private boolean newDiscount;
	private String descriptionTextKey;
	private String expertTipTextKey;
	private String discountDescriptionTextKey;
	private ArrayList<String> pictureKeys;
	private ArrayList<String> amenityKeys;
	private ArrayList<String> specialtyKeys;
	private ArrayList<String> discountKeys;
	private int sequenceOrder;
	private String group;
	private ArrayList<String> commentKeys;
	private boolean hasActiveOffers;

	/**
	 * Orders by sequenceOrder alone, using < and == instead of subtraction, so extreme values
	 * cannot overflow. For example, orders 3 and 7 give -1, 7 and 3 give 1, and two records with
	 * equal orders give 0 whatever their other fields hold.
	 */
	public int compareTo(Distilleries anotherDistillery) {
		if (this.sequenceOrder<anotherDistillery.sequenceOrder) {
			return -1;
		}
		else if (this.sequenceOrder==anotherDistillery.sequenceOrder) {
			return 0;
		}
		else {
			return 1;
		}
	}

	public Distilleries (JSONObject jsonObj)
	{
		// Java requires this to be the first statement; the base class is handed the whole JSON
		// object before this class reads its own keys.
		super(jsonObj);

		// optString never throws for a missing key, so a partial JSON object still constructs and
		// each string field starts non-null.
		this.name = jsonObj.optString("name");
		this.address = jsonObj.optString("address");
		this.phone = jsonObj.optString("phone");
		this.websiteUrl = jsonObj.optString("website_url");
		// Absent or non-numeric discount_type gives 0, which looks the same as an explicit 0.
		this.discountType = jsonObj.optInt("discount_type");
		this.review0To5VoteAvg = jsonObj.optDouble("review_0_to_5_vote_avg");
		this.altitude = jsonObj.optDouble("altitude");
		// Missing flags read as false, here and for new_discount and has_active_offers.
		this.discountActive = jsonObj.optBoolean("discount_active");
		this.discountBadge = jsonObj.optString("discount_badge");
		this.newDiscount = jsonObj.optBoolean("new_discount");
		this.descriptionTextKey = jsonObj.optString("description_text_key");
		this.expertTipTextKey = jsonObj.optString("expert_tip_text_key");
		this.discountDescriptionTextKey = jsonObj.optString("discount_description_text_key");

		// The list is created before the lookup, so it is non-null after construction even when
		// picture_keys is absent or not an array. The same pattern repeats for the amenity,
		// specialty, discount and comment keys.
		this.pictureKeys = new ArrayList<String>();
		JSONArray pictureKeysJSON = jsonObj.optJSONArray("picture_keys");
		if (pictureKeysJSON != null) {
			int len = pictureKeysJSON.length();
			for (int i=0;i<len;i++){ 
				String keyStr = null;
				try {
					// get can throw JSONException only for an index out of range, which the
					// 0..len-1 loop never reaches. Elements must be strings, because a number or
					// other type makes the cast throw ClassCastException, which this catch does
					// not handle and which ends the constructor.
					keyStr = (String)pictureKeysJSON.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// keyStr stays null only when get threw, so such an entry is skipped and the
				// remaining keys keep their JSON order.
				if (keyStr != null) {
					this.pictureKeys.add(keyStr);
				}
			}
		}

		this.amenityKeys = new ArrayList<String>();
		JSONArray amenityKeysJSON = jsonObj.optJSONArray("amenity_keys");
		if (amenityKeysJSON != null) {
			int len = amenityKeysJSON.length();
			for (int i=0;i<len;i++){ 
				String keyStr = null;
				try {
					keyStr = (String)amenityKeysJSON.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (keyStr != null) {
					this.amenityKeys.add(keyStr);
				}
			}
		}

		this.specialtyKeys = new ArrayList<String>();
		JSONArray specialtyKeysJSON = jsonObj.optJSONArray("specialty_keys");
		if (specialtyKeysJSON != null) {
			int len = specialtyKeysJSON.length();
			for (int i=0;i<len;i++){ 
				String keyStr = null;
				try {
					keyStr = (String)specialtyKeysJSON.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (keyStr != null) {
					this.specialtyKeys.add(keyStr);
				}
			}
		}

		this.discountKeys = new ArrayList<String>();
		JSONArray discountKeysJSON = jsonObj.optJSONArray("discount_keys");
		if (discountKeysJSON != null) {
			int len = discountKeysJSON.length();
			for (int i=0;i<len;i++){ 
				String keyStr = null;
				try {
					keyStr = (String)discountKeysJSON.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (keyStr != null) {
					this.discountKeys.add(keyStr);
				}
			}
		}
		// Defaults to 0 when absent, so such a record sorts ahead of every record with a positive
		// order.
		this.sequenceOrder = jsonObj.optInt("sequence_order");
		this.group = jsonObj.optString("group");

		this.commentKeys = new ArrayList<String>();
		JSONArray commentKeysJSON = jsonObj.optJSONArray("comment_keys");
		if (commentKeysJSON != null) {
			int len = commentKeysJSON.length();
			for (int i=0;i<len;i++){ 
				String keyStr = null;
				try {
					keyStr = (String)commentKeysJSON.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (keyStr != null) {
					this.commentKeys.add(keyStr);
				}
			}
		}
		// Read on its own, with no link to discount_active; the two flags may disagree.
		this.hasActiveOffers = jsonObj.optBoolean("has_active_offers");

	}

	public String getAddress() {
		return address;
	}

	public double getAltitude() {
		return altitude;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller alter this record.
	 * The same holds for every list getter here.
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
	 * Stores the given reference as is, with no copy and no null check. Passing null makes
	 * getAmenityKeys return null, which never happens straight after construction; the other list
	 * setters behave the same.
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
	 * Changing the order of a record already placed in a sorted collection does not re-sort that
	 * collection.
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
