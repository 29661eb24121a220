/*
 * Serializable base holding a key and a last-update number, filled from JSON or setters. idFromKey
 * derives an id from the second underscore-separated part of the key.
 */
package com.pelnovel.winecard.common.datamodel.catalogbase;

import java.io.Serializable;

import org.json.JSONObject;

public class RootElementBase implements Serializable
{
	protected double lastUpdate;
	protected String key;
	/** Getters/Setters **/
	public String getKey(){return this.key;}
	public double getLastUpdate(){return this.lastUpdate;}
	public String idFromKey()
	{
		if (this.key != null)
		{
			// For example, "area_42_x" gives "42". Both "area" and "area_" split into one part,
			// because split drops trailing empty strings, so null is returned.
			String[] keyElements = key.split("_");
			if (keyElements.length > 1)
			{ 
				return keyElements[1];
			}
		}
		return null;
	}
	public void setKey(String key){this.key = key;}
	public void setLastUpdate(double lastUpdate){this.lastUpdate = lastUpdate;}

	/*****************************************************************************************************************************************************************
	 * 
	 * INITIALIZE
	 * 
	 *****************************************************************************************************************************************************************/
	
	
	public RootElementBase()
	{
		
	}
	public RootElementBase(JSONObject rootElementAsJSONObject)
	{
		// NaN when last_update is missing or not numeric.
		this.lastUpdate = rootElementAsJSONObject.optDouble("last_update");
		this.key = rootElementAsJSONObject.optString("key");
		
	}
	

	
}
