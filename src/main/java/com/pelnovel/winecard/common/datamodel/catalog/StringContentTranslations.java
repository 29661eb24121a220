/*
 * Holds one translated short text, read from JSON: a numeric pk, the text and its language code.
 * StringContents finds these records in the catalog by key and returns their text as the active
 * translation.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class StringContentTranslations extends RootElementBase {

	//<editor-fold desc="Properties" defaultstate="collapsed">
    private static final long serialVersionUID=1L;
    private int pk;
    /**
     * Translated content
     */
    private String text;
    /**
     * Language code
     */
    private String language;
    //</editor-fold>
    
    
    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public StringContentTranslations(JSONObject jsonObject) {
    	super(jsonObject);
        // optInt gives 0 when pk is absent, and text and language fall back to the empty string
        // rather than null.
        this.pk = jsonObject.optInt("pk");
        this.text = jsonObject.optString("text");
        this.language = jsonObject.optString("language");
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Getter" defaultstate="collapsed">
    public String getLanguage() {
    	return language;
    }

    public int getPk() {
    	return pk;
    }

    public String getText() {
    	return text;
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Setter" defaultstate="collapsed">
    public void setLanguage(String value) {
    	this.language = value;
    	return;
    }

    public void setPk(int value) {
    	this.pk = value;
    	return;
    }

    public void setText(String value) {
    	this.text = value;
    	return;
    }
    //</editor-fold>

}
