/*
 * App-wide settings record parsed from one JSON object. It holds a main color string, a contact
 * email, per-platform latest app versions and maintenance flags, and a destination radius in
 * meters. It also holds values named enctok, upddays, startability, startabilityAnd, pmntmd,
 * pmntmdAnd and inapprevUseGoogleAnd. Key and last update are declared again here and the base
 * getters and setters are overridden, so calls to those methods on an AppSettings use these
 * fields. Every value is set in the constructor and can be changed later through plain setters.
 */
package com.pelnovel.winecard.common.datamodel.catalog;

import com.pelnovel.winecard.common.datamodel.catalogbase.RootElementBase;

import org.json.JSONObject;

public class AppSettings extends RootElementBase {

    private static final long serialVersionUID = 1L;


    /**
     * Kept as the raw JSON string; nothing here parses it into a color.
     */
    private String mainColorStr;

    public String getMainColorStr() {
        return mainColorStr;
    }

    public void setMainColorStr(String mainColorStr) {
        this.mainColorStr = mainColorStr;
    }

    /**
     * Shadows any key kept by RootElementBase; the overrides below make getKey and setKey use this
     * field instead.
     */
    private String key;
    @Override
    public String getKey() {
        return key;
    }
    @Override
    public void setKey(String key) {
        this.key = key;
    }


    /**
     * Same shadowing as key, here for the last update.
     */
    private double lastUpdate;
    @Override
    public double getLastUpdate() {
        return lastUpdate;
    }
    @Override
    public void setLastUpdate(double lastUpdate) {
        this.lastUpdate = lastUpdate;
    }


    /**
     * Like every double read here, it is NaN when its JSON key is missing, and any comparison with
     * NaN is false.
     */
    private double upddays;
    public double getUpddays() {
        return upddays;
    }
    public void setUpddays(double upddays) {
        this.upddays = upddays;
    }


    /**
     * Version strings are stored as text; this class neither parses nor compares them.
     */
    private String latestIosAppVersion;

    public String getLatestIosAppVersion() {
        return latestIosAppVersion;
    }
    public void setLatestIosAppVersion(String latestIosAppVersion) {
        this.latestIosAppVersion = latestIosAppVersion;
    }

    /**
     * Maintenance flags default to false when their keys are missing.
     */
    private boolean iosAppOnMaintenance;

    public boolean getIosAppOnMaintenance() {
        return iosAppOnMaintenance;
    }

    public void setIosAppOnMaintenance(boolean iosAppOnMaintenance) {
        this.iosAppOnMaintenance = iosAppOnMaintenance;
    }

    private String latestAndroidAppVersion;
    public String getLatestAndroidAppVersion() {
        return latestAndroidAppVersion;
    }
    public void setLatestAndroidAppVersion(String latestAndroidAppVersion) {
        this.latestAndroidAppVersion = latestAndroidAppVersion;
    }


    private boolean androidAppOnMaintenance;

    public boolean getAndroidAppOnMaintenance() {
        return androidAppOnMaintenance;
    }

    public void setAndroidAppOnMaintenance(boolean androidAppOnMaintenance) {
        this.androidAppOnMaintenance = androidAppOnMaintenance;
    }



    private double startability;

    public double getStartability() {
        return startability;
    }

    public void setStartability(double startability) {
        this.startability = startability;
    }



    private double startabilityAnd;

    public double getStartabilityAnd() {
        return startabilityAnd;
    }

    public void setStartabilityAnd(double startabilityAnd) {
        this.startabilityAnd = startabilityAnd;
    }


    private String contactEmail;

    public String getContactEmail() {
        return contactEmail;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }


    /**
     * Read from the enctok key as a plain string, which is empty if the key is absent.
     */
    private String enctok;

    public String getEnctok() {
        return enctok;
    }

    public void setEnctok(String enctok) {
        this.enctok = enctok;
    }


    private double withinDestinationRadiusMeters;

    public double getWithinDestinationRadiusMeters() {
        return withinDestinationRadiusMeters;
    }

    public void setWithinDestinationRadiusMeters(double withinDestinationRadiusMeters) {
        this.withinDestinationRadiusMeters = withinDestinationRadiusMeters;
    }


    private double pmntmd;

    public double getPmntmd() {
        return pmntmd;
    }

    public void setPmntmd(double pmntmd) {
        this.pmntmd = pmntmd;
    }


    private double pmntmdAnd;

    public double getPmntmdAnd() {
        return pmntmdAnd;
    }

    public void setPmntmdAnd(double pmntmdAnd) {
        this.pmntmdAnd = pmntmdAnd;
    }


    /**
     * False when inapprev_use_google_and is missing.
     */
    private boolean inapprevUseGoogleAnd;

    public boolean getInapprevUseGoogleAnd() {
        return inapprevUseGoogleAnd;
    }

    public void setInapprevUseGoogleAnd(boolean inapprevUseGoogleAnd) {
        this.inapprevUseGoogleAnd = inapprevUseGoogleAnd;
    }




    /**
     * The base constructor receives the same JSON first; key and last_update are then read into
     * this class's own fields. Missing strings become empty, booleans false and doubles NaN, so an
     * absent within_destination_radius_meters gives NaN.
     */
    public AppSettings(JSONObject jsonObject) {
        super(jsonObject);
        this.mainColorStr = jsonObject.optString("main_color_str");
        this.key = jsonObject.optString("key");
        this.lastUpdate = jsonObject.optDouble("last_update");
        this.contactEmail = jsonObject.optString("contact_email");
        this.enctok = jsonObject.optString("enctok");
        this.withinDestinationRadiusMeters = jsonObject.optDouble("within_destination_radius_meters");
        this.latestIosAppVersion = jsonObject.optString("latest_ios_app_version");
        this.iosAppOnMaintenance = jsonObject.optBoolean("ios_app_on_maintenance");
        this.latestAndroidAppVersion = jsonObject.optString("latest_android_app_version");
        this.androidAppOnMaintenance = jsonObject.optBoolean("android_app_on_maintenance");
        this.startability = jsonObject.optDouble("startability");
        this.startabilityAnd = jsonObject.optDouble("startability_and");
        this.pmntmd = jsonObject.optDouble("pmntmd");
        this.pmntmdAnd = jsonObject.optDouble("pmntmd_and");
        this.inapprevUseGoogleAnd = jsonObject.optBoolean("inapprev_use_google_and");
        this.upddays = jsonObject.optDouble("upddays");
    }
}
