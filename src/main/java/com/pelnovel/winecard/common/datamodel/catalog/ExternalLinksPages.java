/*
 * Combines a page's code and text keys with an ordered list of link keys, all read from one JSON
 * object. The list is filled once in the constructor from external_link_keys, keeping the JSON
 * order, and is later handed out or replaced by reference. The class does not sort the keys
 * itself.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExternalLinksPages extends RootElementBase {
	private static final long serialVersionUID = 1L;

	private String code;
	private String titleStringKey;
	private String subtitleStringKey;
	private String descriptionTextKey;
	private ArrayList<String> externalLinkKeys;

	public ExternalLinksPages (JSONObject jsonObj)
	{
		super(jsonObj);

		this.code = jsonObj.optString("code");
		this.titleStringKey = jsonObj.optString("title_string_key");
		this.subtitleStringKey = jsonObj.optString("subtitle_string_key");
		this.descriptionTextKey = jsonObj.optString("description_text_key");

		// Created first, so the list is non-null even when external_link_keys is absent or not an
		// array.
		this.externalLinkKeys = new ArrayList<String>();
		JSONArray externalLinkKeysJSON = jsonObj.optJSONArray("external_link_keys");
		if (externalLinkKeysJSON != null) {
			int len = externalLinkKeysJSON.length();
			for (int i=0;i<len;i++){ 
				String keyStr = null;
				try {
					// The index stays within 0..len-1, so get does not throw here. A non-string
					// element makes the cast throw ClassCastException out of the constructor,
					// because only JSONException is caught.
					keyStr = (String)externalLinkKeysJSON.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (keyStr != null) {
					this.externalLinkKeys.add(keyStr);
				}
			}
		}

	}

	public String getCode() {
		return code;
	}

	public String getDescriptionTextKey() {
		return descriptionTextKey;
	}

	/**
	 * Returns the internal list, not a copy, so edits made by the caller change this page.
	 */
	public ArrayList<String> getExternalLinkKeys() {
		return externalLinkKeys;
	}

	public String getSubtitleStringKey() {
		return subtitleStringKey;
	}

	public String getTitleStringKey() {
		return titleStringKey;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescriptionTextKey(String descriptionTextKey) {
		this.descriptionTextKey = descriptionTextKey;
	}

	public void setExternalLinkKeys(ArrayList<String> externalLinkKeys) {
		this.externalLinkKeys = externalLinkKeys;
	}

	public void setSubtitleStringKey(String subtitleStringKey) {
		this.subtitleStringKey = subtitleStringKey;
	}

	public void setTitleStringKey(String titleStringKey) {
		this.titleStringKey = titleStringKey;
	}

}
