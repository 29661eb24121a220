/*
 * Holds a long text in several languages as a map from language code to the key of a
 * TextContentTranslations record. The constructor copies the map from the JSON.
 * getActiveTranslation resolves a key for the user's language, or else for the application's
 * default language, through the shared catalog. getActiveTranslationText returns that record's
 * text or a placeholder.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TextContents extends RootElementBase {

    private static final long serialVersionUID = 1L;
    private Map<String, String> textContentTranslationKeys = new HashMap<>();
    

    public TextContents(JSONObject jsonObject) {
    	super(jsonObject);
        JSONObject jsonChild = jsonObject.optJSONObject("text_content_translation_keys");
        
        Iterator<String> iter = jsonChild.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            String value = null;
            try {
                // When get throws, the language is still stored, but with a null key, so lookups
                // treat it as untranslated.
                value = (String) jsonChild.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.textContentTranslationKeys.put(key, value);
        }
    }
    

    /**
     * Returns the stored map itself, not a copy, so edits made by callers change this record.
     */
    public Map<String, String> getTextContentTranslationKeys() {
        return this.textContentTranslationKeys;
    }

    public void setTextContentTranslationKeys(Map<String, String> value) {
        this.textContentTranslationKeys = value;
    }
    

    public TextContentTranslations getActiveTranslation() {

        String defaultlanguageToUse = AppController.getInstance().languageToUse;		// selected language for users to use
        String defaultLanguage = AppController.getInstance().defaultLanguage;  		// predefined software's language
        Catalog catalog = AppController.getInstance().catalog;

        // get the selected translation code
        String textTranslationKey = (String) this.textContentTranslationKeys.get(defaultlanguageToUse);
        // Also taken when the chosen language is mapped to null. Example: with {en=t1},
        // languageToUse fr and defaultLanguage en, the key resolves to t1.
        if(textTranslationKey==null) {
            // in this case we use the default language
            textTranslationKey = (String) this.textContentTranslationKeys.get(defaultLanguage);
        }

        TextContentTranslations textTranslations = null;

        // recheck if we got a translation
        if (textTranslationKey!=null) {
            textTranslations = (TextContentTranslations) catalog.getTextContentTranslations().get(textTranslationKey);
        }

        return textTranslations;
    }

    public String getActiveTranslationText() {

        TextContentTranslations textTranslations = getActiveTranslation();

        if(textTranslations!=null){
            return textTranslations.getText();
        }

        // Placeholder returned when no translation can be resolved.
        return "___";
    }
	
}
