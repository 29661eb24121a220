// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.maps.Projection): converts between
// geographic coordinates and pixels on the map view, with a plain Web-Mercator projection centred on the
// camera's target at the camera's zoom (a 512-pixel world at zoom 0, scaled by the screen density).
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {

    private static final double MAX_LATITUDE = 85.051128779806;
    private static final double TILE_SIZE = 512;

    private final MapboxMap mapboxMap;
    private final MapView mapView;

    Projection(@NonNull MapboxMap mapboxMap, @NonNull MapView mapView) {
        this.mapboxMap = mapboxMap;
        this.mapView = mapView;
    }

    @NonNull
    public PointF toScreenLocation(@NonNull LatLng location) {
        // Bearing and tilt of the camera are ignored here, so north is always up and the map is
        // flat, whereas the SDK's Projection takes both into account.
        double worldSize = worldSize();
        double[] center = center();
        double x = (mercatorX(location.getLongitude()) - center[0]) * worldSize + mapView.getWidth() / 2.0;
        double y = (mercatorY(location.getLatitude()) - center[1]) * worldSize + mapView.getHeight() / 2.0;
        return new PointF((float) x, (float) y);
    }

    @NonNull
    public LatLng fromScreenLocation(@NonNull PointF point) {
        double worldSize = worldSize();
        double[] center = center();
        double mx = center[0] + (point.x - mapView.getWidth() / 2.0) / worldSize;
        double my = center[1] + (point.y - mapView.getHeight() / 2.0) / worldSize;
        double longitude = mx * 360.0 - 180.0;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(latitude, longitude);
    }

    private double worldSize() {
        CameraPosition camera = mapboxMap.getCameraPosition();
        return TILE_SIZE * Math.pow(2, camera.zoom) * mapView.getResources().getDisplayMetrics().density;
    }

    private double[] center() {
        LatLng target = mapboxMap.getCameraPosition().target;
        if (target == null) {
            target = new LatLng(0, 0);
        }
        return new double[] {mercatorX(target.getLongitude()), mercatorY(target.getLatitude())};
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return 0.5 - Math.log(Math.tan(Math.PI / 4 + lat / 2)) / (2 * Math.PI);
    }
}
