// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.layers.Layer): a style layer
// with an id and its properties.
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class Layer {

    private final String id;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(@NonNull String id) {
        this.id = id;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    @SuppressWarnings("unchecked")
    protected <T> PropertyValue<T> getPropertyValue(@NonNull String name) {
        PropertyValue<?> property = properties.get(name);
        return property != null ? (PropertyValue<T>) property : new PropertyValue<T>(name, null);
    }

    public void setProperties(@NonNull PropertyValue<?>... properties) {
        for (PropertyValue<?> property : properties) {
            this.properties.put(property.name, property);
        }
    }
}
