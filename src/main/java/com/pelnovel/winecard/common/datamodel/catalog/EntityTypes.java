/*
 * Holds one entity type's seven name and colour fields, all read as strings from a single JSON
 * object. An absent key gives the library's non-null default rather than an exception. JSON is
 * parsed only in the constructor; afterwards the getters and setters just read and overwrite
 * fields.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class EntityTypes extends RootElementBase {
	private static final long serialVersionUID = 1L;

	private String name;
	private String namePl;
	private String nameUnder;
	private String classNamePl;
	private String primaryColor;
	private String disabledColor;
	private String shadowColor;
	
	public EntityTypes (JSONObject jsonObj)
	{
		// The base class receives the same JSON object before the string keys are read here.
		super(jsonObj);
		this.name = jsonObj.optString("name");
		this.namePl = jsonObj.optString("name_pl");
		this.nameUnder = jsonObj.optString("name_under");
		this.classNamePl = jsonObj.optString("class_name_pl");
		// Colours stay as unparsed strings, and nothing here checks their format, so any
		// conversion happens where they are used.
		this.primaryColor = jsonObj.optString("primary_color");
		this.disabledColor = jsonObj.optString("disabled_color");
		this.shadowColor = jsonObj.optString("shadow_color");

	}

	public String getClassNamePl() {
		return classNamePl;
	}

	public String getDisabledColor() {
		return disabledColor;
	}

	public String getName() {
		return name;
	}

	public String getNamePl() {
		return namePl;
	}

	public String getNameUnder() {
		return nameUnder;
	}

	public String getPrimaryColor() {
		return primaryColor;
	}

	public String getShadowColor() {
		return shadowColor;
	}

	public void setClassNamePl(String classNamePl) {
		this.classNamePl = classNamePl;
	}

	public void setDisabledColor(String disabledColor) {
		this.disabledColor = disabledColor;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setNamePl(String namePl) {
		this.namePl = namePl;
	}

	public void setNameUnder(String nameUnder) {
		this.nameUnder = nameUnder;
	}

	public void setPrimaryColor(String primaryColor) {
		this.primaryColor = primaryColor;
	}

	public void setShadowColor(String shadowColor) {
		this.shadowColor = shadowColor;
	}

}
