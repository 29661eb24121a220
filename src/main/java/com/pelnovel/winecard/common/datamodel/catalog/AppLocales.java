/*
 * Catalog element carrying a language string and a def flag on top of the RootElementBase fields.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class AppLocales extends RootElementBase {

    private static final long serialVersionUID = 1L;

    private String language;
    public String getLanguage() {
        return language;
    }
    public void setLanguage(String language) {
        this.language = language;
    }


    private boolean def;

    public boolean getDef() {
        return def;
    }

    public void setDef(boolean def) {
        this.def = def;
    }


    /**
     * Missing keys give def as false and language as an empty string; the base constructor
     * receives the same JSON first.
     */
    public AppLocales(JSONObject jsonObject) {
        super(jsonObject);
        this.def = jsonObject.optBoolean("def");
        this.language = jsonObject.optString("language");
    }
}
