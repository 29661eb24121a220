// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.layers.PropertyValue): one
// named layout or paint property of a layer and its value.
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

public class PropertyValue<T> {

    public final String name;
    public final T value;

    public PropertyValue(@NonNull String name, T value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return String.format("%s: %s", name, value);
    }
}
