// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.style.sources.GeoJsonSource): a
// source holding a GeoJSON feature collection, whose features can be queried through a filter expression.
package com.mapbox.mapboxsdk.style.sources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.mapboxsdk.style.expressions.Expression;

import java.util.ArrayList;
import java.util.List;

public class GeoJsonSource extends Source {

    private FeatureCollection featureCollection;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.featureCollection = features;
    }

    public void setGeoJson(FeatureCollection featureCollection) {
        this.featureCollection = featureCollection;
    }

    /**
     * The source's features that pass the filter (all of them when there is no filter).
     */
    @NonNull
    public List<Feature> querySourceFeatures(@Nullable Expression filter) {
        // This returns every matching feature held. Mapbox queries only the loaded tiles, where
        // one feature may come back split or more than once.
        List<Feature> result = new ArrayList<>();
        if (featureCollection == null || featureCollection.features() == null) {
            return result;
        }
        for (Feature feature : featureCollection.features()) {
            if (filter == null || Boolean.TRUE.equals(evaluate(filter.toArray(), feature.properties()))) {
                result.add(feature);
            }
        }
        return result;
    }

    /**
     * Evaluates an expression in array form against a feature's properties. Supported: literal, get,
     * == and != (values of different types are never equal, as in the style specification).
     */
    private static Object evaluate(Object node, JsonObject properties) {
        if (!(node instanceof Object[])) {
            return node;
        }
        Object[] array = (Object[]) node;
        String operator = (String) array[0];
        switch (operator) {
            case "literal":
                return array[1];
            case "get":
                Object key = evaluate(array[1], properties);
                return properties == null ? null : toValue(properties.get(String.valueOf(key)));
            case "==":
                return valuesEqual(evaluate(array[1], properties), evaluate(array[2], properties));
            case "!=":
                return !valuesEqual(evaluate(array[1], properties), evaluate(array[2], properties));
            default:
                // Every other operator throws here, while Mapbox evaluates the whole expression
                // language.
                throw new IllegalArgumentException("Unsupported expression operator: " + operator);
        }
    }

    private static Object toValue(JsonElement element) {
        if (element == null || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }

    private static boolean valuesEqual(Object one, Object two) {
        if (one instanceof Number && two instanceof Number) {
            return ((Number) one).doubleValue() == ((Number) two).doubleValue();
        }
        return one == null ? two == null : one.equals(two);
    }
}
