/*
 * Serializable base for located records: coordinates, a key, region and root area keys, three
 * flags and a last-update number, filled from JSON or setters. A cached distance from a given
 * current location is recomputed only by updateDistanceFromCurrentLocationMiles. It must be called
 * again after the coordinates or the current location change; until then
 * getDistanceFromCurrentLocationMiles returns the last computed or set value.
 */
package com.pelnovel.winecard.common.datamodel.catalogbase;

import android.location.Location;

import com.pelnovel.winecard.common.utils.location.LocationCoordinate;

import java.io.Serializable;

import org.json.JSONObject;

import app.config.AppConfig;

public class SensibleLocationsBase implements Serializable
{
	protected double latitude;
	protected double longitude;
	protected String key;
	protected boolean isDestination;
	protected boolean isExperience;
	protected boolean hasALocation;
	protected double lastUpdate;
	protected String regionKey;
	protected String rootAreaKey;
	
	/**
	 * Derived value that the JSON constructor does not set, so it is 0 until updated or set.
	 */
	protected double distanceFromCurrentLocationMiles;
	
	/** Getters/Setters **/
	public double getDistanceFromCurrentLocationMiles(){return this.distanceFromCurrentLocationMiles;}
	public String getKey(){return this.key;}
	public double getLastUpdate(){return this.lastUpdate;}
	public double getLatitude(){return this.latitude;}
	public double getLongitude(){return this.longitude;}
	public String getRegionKey(){return this.regionKey;}
	public String getRootAreaKey(){return this.rootAreaKey;}
	public boolean hasALocation(){return this.hasALocation;}
	public boolean isDestination(){return this.isDestination;}
	public boolean isExperience(){return this.isExperience;}
	public void setDistanceFromCurrentLocationMiles(double distanceFromCurrentLocationMiles){this.distanceFromCurrentLocationMiles = distanceFromCurrentLocationMiles;}
	public void setHasALocation(boolean hasALocation){this.hasALocation = hasALocation;}
	public void setIsDestination(boolean isDestination){this.isDestination = isDestination;}
	public void setIsExperience(boolean isExperience){this.isExperience = isExperience;}
	public void setKey(String key){this.key = key;}
	public void setLastUpdate(double lastUpdate){this.lastUpdate = lastUpdate;}
	public void setLatitude(double latitude){this.latitude = latitude;}
	public void setLongitude(double longitude){this.longitude = longitude;}
	public void setRegionKey(String regionKey){this.regionKey = regionKey;}
	public void setRootAreaKey(String rootAreaKey){this.rootAreaKey = rootAreaKey;}
	
	public void updateDistanceFromCurrentLocationMiles(Location currentLocation)
	{
		// Calculate Distance
		LocationCoordinate currentLocationCoordinate = new LocationCoordinate(currentLocation);
		// The record's own coordinates go into a second coordinate object, so both ends use the
		// same distanceTo computation.
		LocationCoordinate wineryLocationCoordinate = new LocationCoordinate();
		wineryLocationCoordinate.latitude = this.latitude;
		wineryLocationCoordinate.longitude = this.longitude;
		// The distanceTo result is multiplied by AppConfig.kMetersToMiles before it is stored.
		this.distanceFromCurrentLocationMiles = currentLocationCoordinate.distanceTo(wineryLocationCoordinate) * AppConfig.kMetersToMiles;
	}
	
	/*****************************************************************************************************************************************************************
	 * 
	 * INITIALIZE
	 * 
	 *****************************************************************************************************************************************************************/
	
	
	public SensibleLocationsBase()
	{
		
	}
	public SensibleLocationsBase(JSONObject rootElementAsJSONObject)
	{
		// optDouble yields NaN for a missing or non-numeric last_update, latitude or longitude.
		this.lastUpdate = rootElementAsJSONObject.optDouble("last_update");
		this.key = rootElementAsJSONObject.optString("key");
		this.latitude = rootElementAsJSONObject.optDouble("latitude");
		this.longitude = rootElementAsJSONObject.optDouble("longitude");
		this.rootAreaKey = rootElementAsJSONObject.optString("root_area_key");
		this.regionKey = rootElementAsJSONObject.optString("region_key");
		// optBoolean yields false for absent flags, so JSON without has_a_location is read as
		// having no location.
		this.isDestination = rootElementAsJSONObject.optBoolean("is_destination");
		this.isExperience = rootElementAsJSONObject.optBoolean("is_experience");
		this.hasALocation = rootElementAsJSONObject.optBoolean("has_a_location");	
	}
	

	
}
