// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.layers.SymbolLayer): a layer
// drawing icons for the features of one source, optionally limited by a filter expression.
package com.mapbox.mapboxsdk.style.layers;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.style.expressions.Expression;

public class SymbolLayer extends Layer {

    private final String sourceId;
    private Expression filter;

    public SymbolLayer(String layerId, String sourceId) {
        super(layerId);
        this.sourceId = sourceId;
    }

    @NonNull
    public String getSourceId() {
        return sourceId;
    }

    @NonNull
    public SymbolLayer withProperties(@NonNull PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }

    @NonNull
    public SymbolLayer withFilter(@NonNull Expression filter) {
        this.filter = filter;
        return this;
    }

    @NonNull
    public PropertyValue<String> getIconImage() {
        return getPropertyValue("icon-image");
    }

    @NonNull
    public PropertyValue<Float> getIconSize() {
        return getPropertyValue("icon-size");
    }

    @NonNull
    public PropertyValue<Float[]> getIconOffset() {
        return getPropertyValue("icon-offset");
    }

    @NonNull
    public PropertyValue<String> getIconAnchor() {
        return getPropertyValue("icon-anchor");
    }

    @Nullable
    public Expression getFilter() {
        return filter;
    }
}
