/*
 * Catalog element for one social link, parsed from JSON: its code, button title key, app URL
 * scheme, web URL and color hex string, ordered by sequenceOrder.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Socials extends RootElementBase implements Comparable<Socials> {

	/**
	 * Ascending by sequenceOrder, so sorting puts order 1 before order 3; equal orders return 0.
	 */
	@Override
	public int compareTo(Socials another) {
		if( this.sequenceOrder < another.sequenceOrder ) {
			return -1;
		}
		if( this.sequenceOrder == another.sequenceOrder ) {
			return 0;
		}
		return 1;
	}
	
	private static final long serialVersionUID = 1L;
	
	private int							sequenceOrder;
	private String						code;
	private String						buttonTitleKey;
	private String						appUrlScheme;
	private String						webUrl;
	private String						colorHexString;
	
	public String getAppUrlScheme() {
		return this.appUrlScheme;
	}
	public String getButtonTitleKey() {
		return this.buttonTitleKey;
	}
	public String getCode() {
		return this.code;
	}
	public String getColorHexString() {
		return this.colorHexString;
	}
	public int getSequenceOrder() {
		return this.sequenceOrder;
	}
	public String getWebUrl() {
		return this.webUrl;
	}
	
	public void setAppUrlScheme(String appUrlScheme) {
		this.appUrlScheme = appUrlScheme;
	}
	public void setButtonTitleKey(String buttonTitleKey) {
		this.buttonTitleKey = buttonTitleKey;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setColorHexString(String colorHexString) {
		this.colorHexString = colorHexString;
	}
	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}
	public void setWebUrl(String webUrl) {
		this.webUrl = webUrl;
	}
	
	/**
	 * Missing fields give 0 for sequence_order and empty strings for the rest. The getters
	 * therefore return non-null values after construction unless a setter passes null.
	 */
	public Socials( JSONObject jsonObj ) {
		
		super( jsonObj);
		
		this.sequenceOrder					= jsonObj.optInt("sequence_order");
		this.code							= jsonObj.optString("code");
		this.buttonTitleKey					= jsonObj.optString("button_title_key");
		this.appUrlScheme					= jsonObj.optString("app_url_scheme");
		this.webUrl							= jsonObj.optString("web_url");
		this.colorHexString					= jsonObj.optString("color_hex_string");
		
	}
	
}
