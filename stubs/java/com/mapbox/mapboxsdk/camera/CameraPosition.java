// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.camera.CameraPosition): the
// camera's target and zoom level.
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Only target and zoom are kept; the SDK's CameraPosition also holds bearing and tilt.
 */
public final class CameraPosition {

    public final LatLng target;
    public final double zoom;

    CameraPosition(LatLng target, double zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    public static final class Builder {

        private LatLng target;
        private double zoom;

        public Builder() {
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
