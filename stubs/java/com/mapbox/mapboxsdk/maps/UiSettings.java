// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.maps.UiSettings): the switches for
// the map's own ornaments. This stand-in draws no ornaments; it keeps the switches.
package com.mapbox.mapboxsdk.maps;

public final class UiSettings {

    private boolean compassEnabled = true;
    private boolean logoEnabled = true;
    private boolean attributionEnabled = true;

    UiSettings() {
    }

    /**
     * Unlike Mapbox, no getters read these switches back.
     */
    public void setCompassEnabled(boolean compassEnabled) {
        this.compassEnabled = compassEnabled;
    }

    public void setLogoEnabled(boolean enabled) {
        this.logoEnabled = enabled;
    }

    public void setAttributionEnabled(boolean enabled) {
        this.attributionEnabled = enabled;
    }
}
