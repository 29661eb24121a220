/*
 * Maps one JSON object to an event record of nine string fields, each read with optString. Absent
 * keys therefore never throw, and every getter returns a non-null string until a setter stores
 * null. Unlike the sequenced catalog types, the class defines no ordering.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Events extends RootElementBase {
	private static final long serialVersionUID = 1L;

	private String descriptionTextKey;
	private String startsAtTime;
	private String pictureKey;
	private String address;
	private String eventUrl;
	private String category;
	private String businessEventableKey;
	private String eventCategoryKey;
	private String titleStringKey;

	public Events (JSONObject jsonObj)
	{
		// The base class is handed the same JSON object first; only the event's own keys are read
		// below.
		super(jsonObj);

		this.descriptionTextKey = jsonObj.optString("description_text_key");
		// Kept as the raw JSON string, with no date parsing or time-zone handling, so callers must
		// parse and validate it themselves.
		this.startsAtTime = jsonObj.optString("starts_at_time");
		this.pictureKey = jsonObj.optString("picture_key");
		this.address = jsonObj.optString("address");
		this.eventUrl = jsonObj.optString("event_url");
		this.category = jsonObj.optString("category");
		this.businessEventableKey = jsonObj.optString("business_eventable_key");
		this.eventCategoryKey = jsonObj.optString("event_category_key");
		this.titleStringKey = jsonObj.optString("title_string_key");

	}

	public String getAddress() {
		return address;
	}

	public String getBusinessEventableKey() {
		return businessEventableKey;
	}

	public String getCategory() {
		return category;
	}

	public String getDescriptionTextKey() {
		return descriptionTextKey;
	}

	public String getEventCategoryKey() {
		return eventCategoryKey;
	}

	public String getEventUrl() {
		return eventUrl;
	}

	public String getPictureKey() {
		return pictureKey;
	}

	public String getStartsAtTime() {
		return startsAtTime;
	}

	public String getTitleStringKey() {
		return titleStringKey;
	}

	/**
	 * Setters store values unchecked, null included, so after a set the non-null guarantee given
	 * by the constructor no longer holds.
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	public void setBusinessEventableKey(String businessEventableKey) {
		this.businessEventableKey = businessEventableKey;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setDescriptionTextKey(String descriptionTextKey) {
		this.descriptionTextKey = descriptionTextKey;
	}

	public void setEventCategoryKey(String eventCategoryKey) {
		this.eventCategoryKey = eventCategoryKey;
	}

	public void setEventUrl(String eventUrl) {
		this.eventUrl = eventUrl;
	}

	public void setPictureKey(String pictureKey) {
		this.pictureKey = pictureKey;
	}

	public void setStartsAtTime(String startsAtTime) {
		this.startsAtTime = startsAtTime;
	}

	public void setTitleStringKey(String titleStringKey) {
		this.titleStringKey = titleStringKey;
	}

}
