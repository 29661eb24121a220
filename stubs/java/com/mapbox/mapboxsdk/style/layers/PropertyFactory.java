// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.layers.PropertyFactory): builds
// the layer properties, named as in the style specification.
package com.mapbox.mapboxsdk.style.layers;

public class PropertyFactory {

    public static PropertyValue<String> iconImage(String value) {
        return new PropertyValue<>("icon-image", value);
    }

    public static PropertyValue<Boolean> iconAllowOverlap(Boolean value) {
        return new PropertyValue<>("icon-allow-overlap", value);
    }

    public static PropertyValue<Float[]> iconOffset(Float[] value) {
        return new PropertyValue<>("icon-offset", value);
    }

    public static PropertyValue<Float> iconSize(Float value) {
        return new PropertyValue<>("icon-size", value);
    }

    public static PropertyValue<String> iconAnchor(String value) {
        return new PropertyValue<>("icon-anchor", value);
    }
}
