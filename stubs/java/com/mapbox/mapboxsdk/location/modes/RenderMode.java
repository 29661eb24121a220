// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.location.modes.RenderMode): how the
// user's location is drawn.
package com.mapbox.mapboxsdk.location.modes;

public final class RenderMode {

    /** The location dot alone. */
    public static final int NORMAL = 18;

    /** The location dot with an arrow for the device's heading. */
    public static final int COMPASS = 4;

    private RenderMode() {
    }
}
