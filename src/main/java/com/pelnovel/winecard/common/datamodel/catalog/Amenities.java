/*
 * Catalog element for an amenity, adding a name string key and a code to the RootElementBase
 * fields.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class Amenities extends RootElementBase {

    private static final long serialVersionUID = 1L;

    private String nameStringKey;
    public String getNameStringKey() {
        return nameStringKey;
    }
    public void setNameStringKey(String nameTranslated) {
        this.nameStringKey = nameTranslated;
    }


    private String code;

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }


    /**
     * The base constructor receives the same JSON first; missing keys here leave empty strings.
     */
    public Amenities(JSONObject jsonObject) {
        super(jsonObject);
        this.nameStringKey = jsonObject.optString("name_string_key");
        this.code = jsonObject.optString("code");
    }
}
