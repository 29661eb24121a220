/*
 * Holds one key with its last-update number, read from the "key" and "last_update" JSON fields or
 * set directly.
 */
package com.pelnovel.winecard.common.datamodel.catalogbase;

import org.json.JSONObject;

public class Elements
{
	private String key;
	private double lastUpdate;
	
	public Elements ()
	{
	}
	public Elements(JSONObject keyAndUpdateJSONObject)
	{
		this.key = keyAndUpdateJSONObject.optString("key");
		// optDouble yields NaN when "last_update" is missing or not numeric.
		this.lastUpdate = keyAndUpdateJSONObject.optDouble("last_update");
	}
	
	/** Getters **/
	public String getKey(){return this.key;}
	public  double getLastUpdate(){return this.lastUpdate;}
	
	/** Setters  **/
	public void setKey(String key){this.key = key;}
	public void setLastUpdate(double lastUpdate){this.lastUpdate = lastUpdate;}
}
