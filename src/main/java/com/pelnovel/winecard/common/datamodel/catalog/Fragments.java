package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

/**
 * Text fragment looked up by code; missing keys become "" through optString.
 */
public class Fragments extends RootElementBase{

	private static final long serialVersionUID = 1L;
	public Fragments(JSONObject jsonObj)
	{
		super(jsonObj);
		this.textKey = jsonObj.optString("text_key");
		this.code = jsonObj.optString("code");
	}
	
	private String textKey;	
	private String code;
	/**
	 * @return the textKey
	 */
	public String getTextKey() {
		return textKey;
	}
	/**
	 * @param textKey the textKey to set
	 */
	public void setTextKey(String textKey) {
		this.textKey = textKey;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @param code the code to set
	 */
	public void setCode(String code) {
		this.code = code;
	}
	

}
