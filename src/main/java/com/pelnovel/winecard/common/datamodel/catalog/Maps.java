/*
 * Holds one map's description as parsed from a JSON object: the map file's relative path, initial
 * zoom, a center point and the upper-left and lower-right corners of its area. It also keeps
 * transient runtime state that is not serialized: where the file is available offline, a
 * visualization URL, and the set of root-area keys the map is bound to. fileVisualizationURL uses
 * that availability state to choose between a local file URL and the remote download URL.
 * boundToRootEntityWithDownloadRequested checks the bound keys against the root areas of the
 * shared AppController catalog.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import app.config.AppConfig;

import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;
import com.pelnovel.winecard.common.utils.location.LocationCoordinate;

import java.util.HashSet;

import org.json.JSONObject;

public class Maps extends RootElementBase{

	private static final long serialVersionUID = 1L;
	
	private String filepath;
	private double initialZoom;
	private double centerLat;
	private double centerLon;
	private double upperleftLat;
	private double upperleftLon;
	private double lowerrightLat;
	private double lowerrightLon;

	/**
	 * Leaves boundToRootEntities null, so callers should go through getBoundToRootEntities, which
	 * creates the set on demand.
	 */
	public Maps()
	{
		super();
		avlOffline = 0;
	}
	public Maps(JSONObject jsonObj)
	{
		// Each coordinate or zoom key that is absent or not numeric becomes NaN through optDouble,
		// and a missing filepath becomes an empty string.
		super(jsonObj);
				
		this.filepath = jsonObj.optString("filepath");
		this.initialZoom = jsonObj.optDouble("initial_zoom");
		this.centerLat = jsonObj.optDouble("center_lat");
		this.centerLon = jsonObj.optDouble("center_lon");
		this.upperleftLat = jsonObj.optDouble("upperleft_lat");
		this.upperleftLon = jsonObj.optDouble("upperleft_lon");
		this.lowerrightLat = jsonObj.optDouble("lowerright_lat");
		this.lowerrightLon = jsonObj.optDouble("lowerright_lon");
		
		//transient variables
		avlOffline = 0;
		fileVisualizationURL = null;
		// Starts empty; the bindings are added after parsing through the getter or setter.
		boundToRootEntities = new HashSet<String>();
	}
	
	/**
	 * Returns true at the first bound key whose root area reports a requested download, and false
	 * when the set is empty or none does.
	 */
	public boolean boundToRootEntityWithDownloadRequested(){
		boolean ret = false;
		AppController app = AppController.getInstance(); 
		Catalog c = app.catalog; 
		RootAreas rootArea;
		for(String rootCard:getBoundToRootEntities()){
			// Each key is looked up in the catalog's root-area map.
			rootArea = c.getRootAreas().get(rootCard);
			if (rootArea.downloadRequested()){
				ret = true;
				break;
			}
		}
		return ret;
	}
	
	/**
	 * @return the filepath
	 */
	public String getFilepath() {
		return filepath;
	}
	/**
	 * @param filepath the filepath to set
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	/**
	 * @return the initialZoom
	 */
	public double getInitialZoom() {
		return initialZoom;
	}
	/**
	 * @param initialZoom the initialZoom to set
	 */
	public void setInitialZoom(double initialZoom) {
		this.initialZoom = initialZoom;
	}
	/**
	 * @return the centerLat
	 */
	public double getCenterLat() {
		return centerLat;
	}
	/**
	 * @param centerLat the centerLat to set
	 */
	public void setCenterLat(double centerLat) {
		this.centerLat = centerLat;
	}
	/**
	 * @return the centerLon
	 */
	public double getCenterLon() {
		return centerLon;
	}
	/**
	 * @param centerLon the centerLon to set
	 */
	public void setCenterLon(double centerLon) {
		this.centerLon = centerLon;
	}
	/**
	 * @return the upperleftLat
	 */
	public double getUpperleftLat() {
		return upperleftLat;
	}
	/**
	 * @param upperleftLat the upperleftLat to set
	 */
	public void setUpperleftLat(double upperleftLat) {
		this.upperleftLat = upperleftLat;
	}
	/**
	 * @return the upperleftLon
	 */
	public double getUpperleftLon() {
		return upperleftLon;
	}
	/**
	 * @param upperleftLon the upperleftLon to set
	 */
	public void setUpperleftLon(double upperleftLon) {
		this.upperleftLon = upperleftLon;
	}
	/**
	 * @return the lowerrightLat
	 */
	public double getLowerrightLat() {
		return lowerrightLat;
	}
	/**
	 * @param lowerrightLat the lowerrightLat to set
	 */
	public void setLowerrightLat(double lowerrightLat) {
		this.lowerrightLat = lowerrightLat;
	}
	/**
	 * @return the lowerrightLon
	 */
	public double getLowerrightLon() {
		return lowerrightLon;
	}
	/**
	 * @param lowerrightLon the lowerrightLon to set
	 */
	public void setLowerrightLon(double lowerrightLon) {
		this.lowerrightLon = lowerrightLon;
	}
	
	/**
	 * Computed as the midpoint of the two corners, not from centerLat/centerLon; for example,
	 * latitudes 46.0 and 45.0 give 45.5.
	 */
	public LocationCoordinate centerCoordinate(){
		LocationCoordinate ret = new LocationCoordinate();
		ret.latitude = (upperleftLat + lowerrightLat) / 2.0;
		ret.longitude = (upperleftLon + lowerrightLon) / 2.0;
		return ret;
	}
	
	/**
	 * Builds a fixed base, then "map/", then filepath, which is the same relative path that
	 * getExtendedFilename returns.
	 */
	public String fileDownloadURL(){
		StringBuilder sb = new StringBuilder();
		sb.append("https://catalog.example/stg/");
		sb.append("map/");
		sb.append(filepath);
		return sb.toString();
	}
	
	private transient int avlOffline; //0=not available; 1=in internal app storage; 2=in app assets
	private transient String fileVisualizationURL;
	private transient HashSet<String> boundToRootEntities; 
	
	public HashSet<String> getBoundToRootEntities() {
		// Creates the set on first access, which covers objects built with the no-arg constructor.
		if (null==boundToRootEntities) boundToRootEntities = new HashSet<String>();
		return boundToRootEntities;
	}
	public void setBoundToRootEntities(HashSet<String> boundToRootEntities) {
		this.boundToRootEntities = boundToRootEntities;
	}
	
	/**
	 * Returns null when there is no filepath; otherwise the local or remote URL is rebuilt on
	 * every call.
	 */
	public String fileVisualizationURL(){
		if ( null == filepath ) return null;
		
		if ( null == fileVisualizationURL) {
			
			// A value of 1 prefixes the app's internal storage URI and 2 prefixes the Android
			// asset URI; any other value falls through to the remote download URL.
			if ( 1== avlOffline || 2== avlOffline ) {
				
				StringBuilder sb = new StringBuilder();
				
				if ( 1== avlOffline ) sb.append(AppConfig.kInternalFilesysBasePathUriStr);
				else if ( 2== avlOffline ) sb.append("file:///android_asset/");
				else sb.append("file:///");
				
				sb.append("map/");
				sb.append(filepath);
				
				// the local URL is built on each call, not cached
				return sb.toString();
			} else {
				
				return fileDownloadURL();
			}
		} 
		
		return fileVisualizationURL;
	}
	
	public void setAvlOffline(int avlOffline) {
		this.avlOffline = avlOffline;
	}
	/**
	 * Package-private; this is true for the same two values that make fileVisualizationURL return
	 * a local URL.
	 */
	boolean isAvlOffline() {
		return (1== avlOffline || 2== avlOffline );
	}	
	public String getExtendedFilename(){
		return String.format("%s/%s", "map",filepath);
	}	
}
