// Stand-in for the Mapbox Maps SDK for Android 9.x
// (com.mapbox.mapboxsdk.location.LocationComponentActivationOptions): what the location component is
// activated with (a context and the loaded style).
package com.mapbox.mapboxsdk.location;

import android.content.Context;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.maps.Style;

public class LocationComponentActivationOptions {

    private final Context context;
    private final Style style;

    private LocationComponentActivationOptions(Context context, Style style) {
        this.context = context;
        this.style = style;
    }

    @NonNull
    public static Builder builder(@NonNull Context context, @NonNull Style fullyLoadedMapStyle) {
        return new Builder(context, fullyLoadedMapStyle);
    }

    public static class Builder {

        private final Context context;
        private final Style style;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        @NonNull
        public LocationComponentActivationOptions build() {
            // Only null is refused here; the SDK's builder also throws IllegalArgumentException
            // for a style that is not fully loaded.
            if (context == null || style == null) {
                throw new IllegalArgumentException("A context and a loaded style are needed");
            }
            return new LocationComponentActivationOptions(context, style);
        }
    }
}
