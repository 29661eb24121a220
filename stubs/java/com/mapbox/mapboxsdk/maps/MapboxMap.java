// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.maps.MapboxMap): the map behind a
// MapView. It keeps the camera, the style with its sources and layers, and the click listeners, and answers
// feature queries from the GeoJSON sources through a plain Web-Mercator projection: a symbol is hit where its
// icon image is drawn (icon-size, icon-offset and icon-anchor applied). It renders no tiles.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MapboxMap {

    /** How far from a symbol's position (in dp) a query point still hits it, for a symbol without an icon. */
    private static final float HIT_RADIUS_DP = 24f;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final Projection projection;
    private final LocationComponent locationComponent = new LocationComponent();
    private final List<OnMapClickListener> onMapClickListeners = new CopyOnWriteArrayList<>();
    private final List<Style.OnStyleLoaded> awaitingStyle = new ArrayList<>();

    private CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).build();
    private Style pendingStyle;
    private Style style;
    private boolean destroyed;

    MapboxMap(@NonNull MapView mapView) {
        this.mapView = mapView;
        this.projection = new Projection(this, mapView);
    }

    public void setCameraPosition(@NonNull CameraPosition cameraPosition) {
        this.cameraPosition = cameraPosition;
        mapView.invalidate();
    }

    @NonNull
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /**
     * Replaces the style. The new style is reported as loaded on the main looper, first to the given
     * callback and then to the getStyle callers that were waiting.
     */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style newStyle = new Style(uri);
        style = null;
        pendingStyle = newStyle;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || pendingStyle != newStyle) {
                    return;
                }
                pendingStyle = null;
                style = newStyle;
                if (callback != null) {
                    callback.onStyleLoaded(newStyle);
                }
                List<Style.OnStyleLoaded> waiting = new ArrayList<>(awaitingStyle);
                awaitingStyle.clear();
                for (Style.OnStyleLoaded onStyleLoaded : waiting) {
                    onStyleLoaded.onStyleLoaded(newStyle);
                }
            }
        });
    }

    /**
     * Hands over the loaded style at once, or as soon as the style being set has loaded.
     */
    public void getStyle(@NonNull Style.OnStyleLoaded onStyleLoaded) {
        if (style != null) {
            onStyleLoaded.onStyleLoaded(style);
        } else {
            awaitingStyle.add(onStyleLoaded);
        }
    }

    @NonNull
    public UiSettings getUiSettings() {
        return uiSettings;
    }

    @NonNull
    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    @NonNull
    public Projection getProjection() {
        return projection;
    }

    public void addOnMapClickListener(@NonNull OnMapClickListener listener) {
        onMapClickListeners.add(listener);
    }

    /**
     * Returns the features of the given symbol layers (all layers when none is named) that pass the
     * layer's filter and whose icon covers the point: the top layer first, and within a layer the feature
     * drawn last (on top) first.
     */
    @NonNull
    public List<Feature> queryRenderedFeatures(@NonNull PointF coordinates, @Nullable String... layerIds) {
        List<Feature> result = new ArrayList<>();
        if (style == null) {
            return result;
        }
        List<String> wanted = layerIds == null ? Collections.<String>emptyList() : Arrays.asList(layerIds);
        float radius = HIT_RADIUS_DP * mapView.getResources().getDisplayMetrics().density;
        List<Layer> layers = style.getLayers();
        Collections.reverse(layers);
        for (Layer layer : layers) {
            // Only point features of symbol layers are searched here; Mapbox also returns features
            // of other rendered layers, such as circle, line and fill.
            if (!(layer instanceof SymbolLayer) || (!wanted.isEmpty() && !wanted.contains(layer.getId()))) {
                continue;
            }
            SymbolLayer symbolLayer = (SymbolLayer) layer;
            Source source = style.getSource(symbolLayer.getSourceId());
            if (!(source instanceof GeoJsonSource)) {
                continue;
            }
            List<Feature> features = ((GeoJsonSource) source).querySourceFeatures(symbolLayer.getFilter());
            Collections.reverse(features);
            for (Feature feature : features) {
                if (!(feature.geometry() instanceof Point)) {
                    continue;
                }
                Point point = (Point) feature.geometry();
                PointF screen = projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
                if (iconCovers(symbolLayer, feature, screen, coordinates, radius)) {
                    result.add(feature);
                }
            }
        }
        return result;
    }

    /**
     * The icon's box: the image (its name may hold "{property}" tokens of the feature) scaled by icon-size,
     * moved by icon-offset (times icon-size, in dp) and placed by icon-anchor (center by default).
     */
    private boolean iconCovers(SymbolLayer layer, Feature feature, PointF position, PointF point, float radius) {
        String name = layer.getIconImage().value;
        if (name == null) {
            return Math.hypot(position.x - point.x, position.y - point.y) <= radius;
        }
        Matcher token = Pattern.compile("\\{([^}]*)\\}").matcher(name);
        StringBuffer resolved = new StringBuffer();
        while (token.find()) {
            String value = feature.hasProperty(token.group(1)) ? feature.getStringProperty(token.group(1)) : "";
            token.appendReplacement(resolved, Matcher.quoteReplacement(value));
        }
        token.appendTail(resolved);
        Bitmap image = style.getImage(resolved.toString());
        if (image == null) {
            // an icon whose image the style lacks is not drawn
            return false;
        }
        float density = mapView.getResources().getDisplayMetrics().density;
        float size = layer.getIconSize().value != null ? layer.getIconSize().value : 1f;
        Float[] offset = layer.getIconOffset().value != null ? layer.getIconOffset().value : new Float[] {0f, 0f};
        String anchor = layer.getIconAnchor().value != null ? layer.getIconAnchor().value : "center";
        float width = image.getWidth() * size;
        float height = image.getHeight() * size;
        float x = position.x + offset[0] * size * density;
        float y = position.y + offset[1] * size * density;
        float left = anchor.contains("left") ? x : anchor.contains("right") ? x - width : x - width / 2;
        float top = anchor.startsWith("top") ? y : anchor.startsWith("bottom") ? y - height : y - height / 2;
        return point.x >= left && point.x <= left + width && point.y >= top && point.y <= top + height;
    }

    /**
     * A tap on the map view: the click listeners are told in the order they were added until one
     * reports the click handled.
     */
    void onTap(@NonNull PointF screenPoint) {
        if (destroyed) {
            return;
        }
        LatLng point = projection.fromScreenLocation(screenPoint);
        for (OnMapClickListener listener : onMapClickListeners) {
            if (listener.onMapClick(point)) {
                return;
            }
        }
    }

    void onDestroy() {
        destroyed = true;
        onMapClickListeners.clear();
        awaitingStyle.clear();
        pendingStyle = null;
        style = null;
    }

    public interface OnMapClickListener {

        boolean onMapClick(@NonNull LatLng point);
    }
}
