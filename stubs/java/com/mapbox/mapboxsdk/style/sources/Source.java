// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.sources.Source): a style data
// source with an id.
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;

public abstract class Source {

    private final String id;

    protected Source(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }
}
