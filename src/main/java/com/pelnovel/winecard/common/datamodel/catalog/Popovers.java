/*
 * Holds a popover entry read from JSON: a title key, a text key and a code, each taken with
 * optString on top of what RootElementBase reads, then exposed through plain getters and setters.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Popovers extends RootElementBase {

    private static final long   serialVersionUID = 1L;
    private String              titleKey;
    private String              textKey;
    private String              code;

    /**
     * The base constructor runs first on the same object. A missing key falls back to optString's
     * default instead of throwing.
     */
    public Popovers(JSONObject jsonObjRepresentation) {
        super(jsonObjRepresentation);
        titleKey    = jsonObjRepresentation.optString("title_key");
        textKey     = jsonObjRepresentation.optString("text_key");
        code        = jsonObjRepresentation.optString("code");
    }

    public String getCode() {
        return code;
    }

    public String getTextKey() {
        return textKey;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }
}
