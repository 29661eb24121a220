/*
 * Catalog element parsed from JSON that adds a logo picture key and a showcaseable key to the base
 * element fields.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Showcases extends RootElementBase {

	private static final long serialVersionUID = 1L;

	private String						logoPictureKey;
	private String						showcaseableKey;
	
	public String getLogoPictureKey() {
		return this.logoPictureKey;
	}
	public String getShowcaseableKey() {
		return this.showcaseableKey;
	}
	
	public void setLogoPictureKey(String logoPictureKey) {
		this.logoPictureKey = logoPictureKey;
	}
	public void setShowcaseableKey(String showcaseableKey) {
		this.showcaseableKey = showcaseableKey;
	}
	
	/**
	 * Absent fields become empty strings through optString, not null.
	 */
	public Showcases( JSONObject jsonObj ) {
		
		super( jsonObj);
		
		this.logoPictureKey					= jsonObj.optString("logo_picture_key");
		this.showcaseableKey				= jsonObj.optString("showcaseable_key");
		
	}
	
}
