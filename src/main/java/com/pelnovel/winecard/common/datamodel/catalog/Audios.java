/*
 * Catalog audio entry that maps language codes to audio translation keys and resolves the
 * translation to play through the shared catalog. It also carries a force_dwl flag and a transient
 * set of root entity keys it is bound to. That set is used to ask whether any of those root areas
 * has a download requested. Both lookups read global state from AppController: the catalog and,
 * for translations, the current and default languages.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Audios extends RootElementBase {

    private static final long serialVersionUID = 1L;


    /**
     * Keyed by language and valued by translation key; the JSON constructor fills it.
     */
    private Map<String, String> audioTranslationKeys = new HashMap<String, String>();

    public Map<String, String> getAudioTranslationKeys() {
        return audioTranslationKeys;
    }

    public void setAudioTranslationKeys(Map<String, String> audioTranslationKeys) {
        this.audioTranslationKeys = audioTranslationKeys;
    }

    private boolean forceDwl;

    public boolean getForceDwl() {
        return forceDwl;
    }

    public void setForceDwl(boolean forceDwl) {
        this.forceDwl = forceDwl;
    }


    /**
     * Transient, so it is null after deserialization; the getter creates an empty set in that
     * case.
     */
    private transient HashSet<String> boundToRootEntities;
    public HashSet<String> getBoundToRootEntities() {
        if(boundToRootEntities == null) {
            boundToRootEntities = new HashSet<String>();
        }
        return boundToRootEntities;
    }
    public void setBoundToRootEntities(HashSet<String> boundToAreas) {
        this.boundToRootEntities = boundToAreas;
    }


    /**
     * Reads the set through the getter, which creates it when it is null;
     * every key must also be present in getRootAreas, or get returns null.
     */
    public boolean boundToRootEntityWithDownloadRequested(){
        boolean ret = false; Catalog db = AppController.getInstance().catalog;
        for (String rootEntityKey : getBoundToRootEntities()) {
            // Stops at the first bound area with a download requested; an empty set returns false.
            if(db.getRootAreas().get(rootEntityKey).downloadRequested()) { ret = true; break; }
        }return ret;
    }

    // Picks the translation for the current language, falling back to the default language
    public AudioTranslations getActiveTranslation() {
        AudioTranslations theTranslation = null;
        String langToUse = AppController.getInstance().languageToUse;
        String defaultLang = AppController.getInstance().defaultLanguage;
        Catalog db = AppController.getInstance().catalog;

        // For example, keys {en: a1, fr: a2} with languageToUse "de" and default "en" resolve to
        // a1. If neither language has a key, the result is null, as it also is when the catalog
        // has no entry for the key.
        String audioTranslationKey = this.audioTranslationKeys.get(langToUse);
        if(audioTranslationKey == null ) {
            audioTranslationKey = this.audioTranslationKeys.get(defaultLang);
        }

        if(audioTranslationKey != null) {
            theTranslation = db.getAudioTranslations().get(audioTranslationKey);
        }
        return theTranslation;
    }


    public Audios(JSONObject jsonObject) {
        super(jsonObject);

        JSONObject jsonAudioTranslationKeys = jsonObject.optJSONObject("audio_translation_keys");

        // Expects the JSON to contain an audio_translation_keys object.
        Iterator<String> iterator = jsonAudioTranslationKeys.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();

            String audioTranslationKey = null;
            try {
                audioTranslationKey = (String)jsonAudioTranslationKeys.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            this.audioTranslationKeys.put(key, audioTranslationKey);
        }

        this.forceDwl = jsonObject.optBoolean("force_dwl");
        // Starts empty rather than null for objects built from JSON.
        this.boundToRootEntities = new HashSet<String>();
    }
}
