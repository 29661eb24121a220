/*
 * Holds one translated long text read from JSON: a pk, the text and its language code.
 * TextContents resolves these records through the catalog's text translation map.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class TextContentTranslations extends RootElementBase {

    private static final long serialVersionUID = 1L;
    private double pk;
    private String text;
    private String language;

    public TextContentTranslations(JSONObject jsonObject) {
    	super(jsonObject);
        // pk is a double here and not an int as in StringContentTranslations; optDouble gives NaN
        // when it is absent, and text and language default to the empty string.
        this.pk = jsonObject.optDouble("pk");
        this.text = jsonObject.optString("text");
        this.language = jsonObject.optString("language");
    }
    

    public String getLanguage() {
    	return language;
    }

    public double getPk() {
    	return pk;
    }

    public String getText() {
    	return text;
    }
    

    public void setLanguage(String value) {
    	this.language = value;
    	return;
    }

    public void setPk(double value) {
    	this.pk = value;
    	return;
    }

    public void setText(String value) {
    	this.text = value;
    	return;
    }

}
