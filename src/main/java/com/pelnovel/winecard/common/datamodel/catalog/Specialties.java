package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

/**
 * Catalog specialty: a code plus a key into string contents for its display name.
 */
public class Specialties extends RootElementBase {

    private static final long serialVersionUID = 1L;
	//<editor-fold desc="Properties" defaultstate="collapsed">
    /**
     * Name's key relation to table String contents
     */
    private String nameStringKey;
    /**
     * Code
     */
    private String code;
    //</editor-fold>
    

	//<editor-fold desc="Constructor" defaultstate="collapsed">
    public Specialties(JSONObject jsonObject) {
    	super(jsonObject);
        // optString leaves an empty string when the key is absent, so callers see "" rather than
        // null.
        this.nameStringKey = jsonObject.optString("name_string_key");
        this.code = jsonObject.optString("code");
    }
    //</editor-fold>

    
	//<editor-fold desc="Getter" defaultstate="collapsed">
    public String getCode() {
    	return code;
    }

    public String getNameStringKey() {
    	return nameStringKey;
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Setter" defaultstate="collapsed">
    public void setCode(String value) {
    	this.code = value;
    	return;
    }

    public void setNameStringKey(String value) {
    	this.nameStringKey = value;
    	return;
    }
    //</editor-fold>

}
