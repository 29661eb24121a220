/*
 * Catalog element holding a named, ordered list of experience keys for one entity type key. It is
 * parsed from JSON and sortable by sequenceOrder.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SortingExperienceTypes extends RootElementBase implements Comparable<SortingExperienceTypes> {

	/**
	 * Ascending by sequenceOrder; equal orders tie at 0.
	 */
	@Override
	public int compareTo(SortingExperienceTypes another) {
		if( this.sequenceOrder < another.sequenceOrder ) {
			return -1;
		}
		if( this.sequenceOrder == another.sequenceOrder ) {
			return 0;
		}
		return 1;
	}
	
	private static final long serialVersionUID = 1L;
	
	private int								sequenceOrder;
	private String							name;
	private String							entityTypeKey;
	private ArrayList<String>				experiencesKeysSorted;
	
	public String getEntityTypeKey() {
		return this.entityTypeKey;
	}
	public ArrayList<String> getExperiencesKeysSorted() {
		return this.experiencesKeysSorted;
	}
	public String getName() {
		return this.name;
	}
	public int getSequenceOrder() {
		return this.sequenceOrder;
	}
	
	public void setEntityTypeKey(String entityTypeKey) {
		this.entityTypeKey = entityTypeKey;
	}
	public void setExperiencesKeysSorted(ArrayList<String> experiencesKeysSorted) {
		this.experiencesKeysSorted = experiencesKeysSorted;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSequenceOrder(int sequenceOrder) {
		this.sequenceOrder = sequenceOrder;
	}
	
	public SortingExperienceTypes( JSONObject jsonObj ) {
		
		super( jsonObj);
		
		// Missing fields fall back to 0 or an empty string through optInt and optString.
		this.sequenceOrder					= jsonObj.optInt("sequence_order");
		this.name							= jsonObj.optString("name");
		this.entityTypeKey					= jsonObj.optString("entity_type_key");
		this.experiencesKeysSorted			= new ArrayList<String>();
		// The key list keeps the JSON array's order. A missing or non-array field leaves it empty
		// rather than null.
		JSONArray experiences 				= jsonObj.optJSONArray("experiences_keys_sorted");
		if( experiences != null ) {
			int slen = experiences.length();
			for( int i = 0; i < slen; i++ ) {
				String sid = null;
				// If get throws, sid stays null and only that element is skipped, so construction
				// continues. The cast expects string elements.
				try {
					sid = (String) experiences.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				if( sid != null ) {
					this.experiencesKeysSorted.add(sid);
				}
			}
		}
		
	}

}
