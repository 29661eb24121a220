// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.location.LocationComponent): the
// user-location display of a map. This stand-in draws nothing; it keeps the activation, the on/off switch
// and the render mode, and like the real one refuses the switch before activation.
package com.mapbox.mapboxsdk.location;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.location.modes.RenderMode;

public final class LocationComponent {

    private LocationComponentActivationOptions options;
    private boolean enabled;
    private int renderMode = RenderMode.NORMAL;

    public LocationComponent() {
    }

    public void activateLocationComponent(@NonNull LocationComponentActivationOptions activationOptions) {
        this.options = activationOptions;
    }

    public boolean isLocationComponentActivated() {
        return options != null;
    }

    public boolean isLocationComponentEnabled() {
        return enabled;
    }

    public void setLocationComponentEnabled(boolean isEnabled) {
        checkActivated();
        this.enabled = isEnabled;
    }

    public void setRenderMode(int renderMode) {
        checkActivated();
        this.renderMode = renderMode;
    }

    private void checkActivated() {
        if (options == null) {
            throw new IllegalStateException("The LocationComponent has to be activated first");
        }
    }
}
