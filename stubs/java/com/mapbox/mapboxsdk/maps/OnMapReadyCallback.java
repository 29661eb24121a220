// Stand-in for the Mapbox Maps SDK for Android 9.x (com.mapbox.mapboxsdk.maps.OnMapReadyCallback): told when
// the map behind a MapView can be used.
package com.mapbox.mapboxsdk.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {

    void onMapReady(@NonNull MapboxMap mapboxMap);
}
