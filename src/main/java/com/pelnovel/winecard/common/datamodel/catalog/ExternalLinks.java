/*
 * Represents one link entry read from a JSON object: four string fields and an integer order.
 * compareTo ranks entries by sequenceOrder alone, so sorting a list puts the lowest order first.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class ExternalLinks extends RootElementBase implements Comparable<ExternalLinks> {
	private static final long serialVersionUID = 1L;

	private String titleStringKey;
	private String descriptionTextKey;
	private String pictureKey;
	private String websiteUrl;
	private int sequenceOrder;

	/**
	 * Compares with < and == instead of subtracting, so extreme orders cannot overflow. For
	 * example, orders 2 and 5 give -1, and equal orders give 0, so a stable sort keeps those links
	 * in their input order.
	 */
	public int compareTo(ExternalLinks anotherExternalLink) {
		if (this.sequenceOrder<anotherExternalLink.sequenceOrder) {
			return -1;
		}
		else if (this.sequenceOrder==anotherExternalLink.sequenceOrder) {
			return 0;
		}
		else {
			return 1;
		}
	}

	public ExternalLinks (JSONObject jsonObj)
	{
		super(jsonObj);

		this.titleStringKey = jsonObj.optString("title_string_key");
		this.descriptionTextKey = jsonObj.optString("description_text_key");
		this.pictureKey = jsonObj.optString("picture_key");
		this.websiteUrl = jsonObj.optString("website_url");
		// An absent sequence_order becomes 0, which places the link ahead of any link with a
		// positive order.
		this.sequenceOrder = jsonObj.optInt("sequence_order");

	}

	public String getDescriptionTextKey() {
		return descriptionTextKey;
	}

	public String getPictureKey() {
		return pictureKey;
	}

	public int getSequenceOrder() {
		return sequenceOrder;
	}

	public String getTitleStringKey() {
		return titleStringKey;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public void setDescriptionTextKey(String descriptionTextKey) {
		this.descriptionTextKey = descriptionTextKey;
	}

	public void setPictureKey(String pictureKey) {
		this.pictureKey = pictureKey;
	}

	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}

	public void setTitleStringKey(String titleStringKey) {
		this.titleStringKey = titleStringKey;
	}

	public void setWebsiteUrl(String websiteUrl) {
		this.websiteUrl = websiteUrl;
	}

}
