/*
 * Holds a short text in several languages as a map from language code to the key of a
 * StringContentTranslations record. The constructor copies that map out of the JSON.
 * getActiveTranslation picks a key for the user's chosen language, falls back to the application's
 * default language, and resolves the key through the shared catalog. getActiveTranslationText
 * turns that result into a display string.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StringContents extends RootElementBase {

	//<editor-fold desc="Properties" defaultstate="collapsed">
    private static final long serialVersionUID = 1L;
    /**
     * Maps a language code to a translation key; a null value is stored when reading that entry
     * fails.
     */
    private Map<String, String> stringContentTranslationKeys = new HashMap<>();
    //</editor-fold>
    

    //<editor-fold desc="Constructor" defaultstate="collapsed">
    public StringContents(JSONObject jsonObject) {
    	super(jsonObject);
        
        JSONObject jsonChild = jsonObject.optJSONObject("string_content_translation_keys");
        Iterator<String> iter = jsonChild.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = null;
            try {
                // If get throws, value stays null but the key is still stored, which later counts
                // as no translation for that language.
                value = (String) jsonChild.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.stringContentTranslationKeys.put(key, value);
        }
    }
    //</editor-fold>
    
    
    //<editor-fold desc="Getter" defaultstate="collapsed">
    public Map<String, String> getStringContentTranslationKeys() {
        return this.stringContentTranslationKeys;
    }
    
    public StringContentTranslations getActiveTranslation() {

        String defaultlanguageToUse = AppController.getInstance().languageToUse;		// selected language for users to use
        String defaultLanguage = AppController.getInstance().defaultLanguage;  		// predefined software's language
        Catalog catalog = AppController.getInstance().catalog;

        // get the selected translation code
        String stringTranslationKey = stringContentTranslationKeys.get(defaultlanguageToUse);
        // The fallback is also taken when the chosen language maps to a null value. Example: with
        // keys {en=k1, it=k2}, languageToUse de and defaultLanguage en, the key resolves to k1.
        if(stringTranslationKey==null) {
            // in this case we use the default language
            stringTranslationKey = stringContentTranslationKeys.get(defaultLanguage);
        }

        StringContentTranslations stringTranslations = null;

        // recheck if we got a translation
        if (stringTranslationKey!=null) {
            stringTranslations = (StringContentTranslations) catalog.getStringContentTranslations().get(stringTranslationKey);
        }

        return stringTranslations;
    }

    public String getActiveTranslationText() {

        StringContentTranslations stringTranslations = getActiveTranslation();

        if(stringTranslations!=null){
            return stringTranslations.getText();
        }

        // Placeholder returned when no translation resolves in either language.
        return "___";
    }
    //</editor-fold>

    
    //<editor-fold desc="Setter" defaultstate="collapsed">
    public void setStringContentTranslationKeys(Map<String, String> value) {
        // Replaces the map object itself, so later lookups read the caller's map.
        this.stringContentTranslationKeys = value;
    }
    //</editor-fold>
    
}
