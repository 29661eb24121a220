/*
 * Links a video to its per-language translations and to the root entities it is bound to,
 * resolving both through the shared AppController catalog. The constructor copies a
 * language-to-translation-key map from JSON. getActiveTranslation resolves that map against the
 * current and default languages, and boundToRootEntityWithDownloadRequested checks the bound root
 * areas. The bound-entity set is transient and not read from JSON, so it stays empty until keys
 * are added through its getter or setter.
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

public class Videos extends RootElementBase {
	private static final long serialVersionUID = 1L;
	
	private Map<String, String> videoTranslationKeys = new HashMap<String, String>();
	private boolean forceDwl;

	private transient HashSet<String> boundToRootEntities;	
	
	public Videos(JSONObject jobject) {
		super(jobject);		
		
		// A missing or non-object "video_translation_keys" leaves the map empty instead of
		// failing.
		JSONObject joObj = jobject.optJSONObject("video_translation_keys");				
		if (joObj == null) {
			joObj = new JSONObject();
		}
		Iterator<String> langKeys = joObj.keys();
	    while (langKeys.hasNext()) {
	        String k = langKeys.next();
	        String v = null;
	        try {
	        	v = (String) joObj.get(k);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	        // If get throws, the language key is still stored, mapped to null.
	        videoTranslationKeys.put(k, v);
	    }
	    
	    forceDwl = jobject.optBoolean("force_dwl");
	    
	    boundToRootEntities = new HashSet<String>();
	}
	
	/**
	 * Looks up each bound key in the catalog's root areas and stops at the first one whose
	 * download was requested; an empty set gives false.
	 */
	public boolean boundToRootEntityWithDownloadRequested() {
		boolean foundDwlReq = false;
		final Catalog catalog = AppController.getInstance().catalog;
		for(String boundToRootEntityKey : getBoundToRootEntities()) {
			final RootAreas iRootArea = catalog.getRootAreas().get(boundToRootEntityKey);
			if(iRootArea.downloadRequested()) {
				foundDwlReq = true;
				break;
			}
		}
		
		return foundDwlReq;
	}
		
	/**
	 * Example: keys {"en":"t1"}, current language "fr", default "en": "fr" misses, "en" gives
	 * "t1", which is then looked up in the catalog's video translations. Null if neither language
	 * has a key or the catalog has no such translation.
	 */
	public VideoTranslations getActiveTranslation() {
		String cLang = AppController.getInstance().languageToUse;
		String dLang = AppController.getInstance().defaultLanguage;
		final Catalog catalog = AppController.getInstance().catalog;
		
    	String translationTokenKey = videoTranslationKeys.get(cLang);
    	if(translationTokenKey==null) {
    		translationTokenKey = videoTranslationKeys.get(dLang);
    	}
    	
    	VideoTranslations activeTranslation = null;
    	if(translationTokenKey!=null) {
    		activeTranslation = catalog.getVideoTranslations().get(translationTokenKey);
    	}
    	
		return activeTranslation;
	}
	
	/**
	 * Recreated here because the transient field is null after deserialization, so callers always
	 * get a usable set.
	 */
	public HashSet<String> getBoundToRootEntities() {
		if(boundToRootEntities == null) {
			boundToRootEntities = new HashSet<String>();
		}
		return boundToRootEntities;
	}

	public boolean getForceDwl() {
		return forceDwl;
	}	

	public Map<String, String> getVideoTranslationKeys() {
		return videoTranslationKeys;
	}
  
	public void setBoundToRootEntities(HashSet<String> boundToRootEntities) {
		this.boundToRootEntities = boundToRootEntities;
	}
	
	public void setForceDwl(boolean forceDwl) {
		this.forceDwl = forceDwl;
	}
	
	public void setVideoTranslationKeys(Map<String, String> videoTranslationKeys) {
		this.videoTranslationKeys = videoTranslationKeys;
	}	
}
