// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.maps.Style): the loaded map style,
// holding the sources, layers and images the app adds to it. Nothing is fetched from the style URI.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {

    private final String uri;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Layer> layers = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new HashMap<>();

    Style(String uri) {
        this.uri = uri;
    }

    public void addSource(@NonNull Source source) {
        // A source id that is already present throws IllegalStateException here, whereas the SDK
        // throws its CannotAddSourceException.
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    @Nullable
    public Source getSource(@NonNull String id) {
        return sources.get(id);
    }

    /**
     * Layers are drawn in the order they were added: the last one lies on top.
     */
    public void addLayer(@NonNull Layer layer) {
        // A duplicate layer id likewise gives IllegalStateException here rather than the SDK's
        // CannotAddLayerException.
        if (layers.containsKey(layer.getId())) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.put(layer.getId(), layer);
    }

    @Nullable
    public Layer getLayer(@NonNull String id) {
        return layers.get(id);
    }

    @NonNull
    public List<Layer> getLayers() {
        return new ArrayList<>(layers.values());
    }

    public void addImage(@NonNull String name, @NonNull Drawable drawable) {
        images.put(name, toBitmap(drawable));
    }

    public void addImages(@NonNull HashMap<String, Bitmap> images) {
        this.images.putAll(images);
    }

    @Nullable
    public Bitmap getImage(@NonNull String id) {
        return images.get(id);
    }

    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public interface OnStyleLoaded {

        void onStyleLoaded(@NonNull Style style);
    }
}
