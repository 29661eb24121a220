/*
 * Tests the offers map: which category layers draw which pins, how a tap selects a pin and shows
 * its callout, how a tap on the callout opens the place's details and how the switch button
 * toggles between map and list. The screen size is fixed so that pin positions projected from
 * coordinates land in the same places each run. Taps are built from a pin's coordinates, turned
 * into window positions and sent as a touch pair to the decor view, so they go through the map's
 * real touch handling. Selection is checked by the entity keys each callout layer draws.
 */
package com.pelnovel.winecard.ui.commons.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A fixed 480 x 800 dp screen keeps the map's projection, and so every tap position, the same from
 * run to run.
 */
@Config(qualifiers = "w480dp-h800dp")
public class EntitiesMapFragmentTest extends AppTestBase {

    private BottomNavigationActivity activity;
    private MapboxMap map;
    private Style style;

    /** Opens the offers tab and switches it to its map. */
    private void openOffersMap() {
        activity = startAtMainScreen();
        activity.findViewById(R.id.navigation_offers).performClick();
        idle(300);
        activity.getMapListSwitchButton().performClick();
        idle(300);
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(m -> map = m);
        // The map and style arrive in callbacks; the test waits for both, then for the callout
        // image of che_1, which is added under its entity key.
        runUntil("the map's style", 5000, () -> map != null && style() != null);
        runUntil("the callouts", 10000, () -> style.getImage("che_1") != null);
    }

    private Style style() {
        // Returns whatever the callback has stored so far, which is null until it has run once.
        map.getStyle(s -> style = s);
        return style;
    }

    /** The entity keys the layer draws. */
    private List<String> drawn(String layerId) {
        SymbolLayer layer = (SymbolLayer) style.getLayer(layerId);
        List<String> keys = new ArrayList<>();
        // Querying with the layer's filter yields only what that layer draws, so an empty result
        // means nothing is shown.
        for (Feature f : ((GeoJsonSource) style.getSource(layer.getSourceId())).querySourceFeatures(layer.getFilter())) {
            keys.add(f.getStringProperty("entity_key"));
        }
        return keys;
    }

    private PointF pin(String layerId, String key) {
        SymbolLayer layer = (SymbolLayer) style.getLayer(layerId);
        // A null filter returns every feature in the source, selected or not; the matching point
        // is projected to screen coordinates relative to the map view.
        for (Feature f : ((GeoJsonSource) style.getSource(layer.getSourceId())).querySourceFeatures(null)) {
            if (key.equals(f.getStringProperty("entity_key"))) {
                Point p = (Point) f.geometry();
                return map.getProjection().toScreenLocation(new LatLng(p.latitude(), p.longitude()));
            }
        }
        throw new AssertionError("no pin " + key);
    }

    /** A finger tap on the screen at a point of the map view. */
    private void tap(PointF p, float dy) {
        // The map view's position in the window is added to turn map coordinates into window
        // coordinates, and dy moves the tap up or down; DOWN and UP 60 ms apart make a short tap.
        int[] at = new int[2];
        activity.findViewById(R.id.mapView).getLocationInWindow(at);
        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + p.x, at[1] + p.y + dy, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, at[0] + p.x, at[1] + p.y + dy, 0));
        idle(300);
    }

    @Test
    public void pinsOfTheOffersSelectOnTapAndTheirCalloutOpensTheDetails() {
        openOffersMap();
        // While the map shows, the list stays INVISIBLE and the button shows the list icon for
        // switching back.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.offersListFragment).getVisibility());
        assertEquals(R.drawable.list_icon, shadowOf(activity.getMapListSwitchButton().getBackground()).getCreatedFromResId());
        assertEquals(Arrays.asList("wnr_1", "wnr_2", "wnr_3", "wnr_4"), drawn("WINERY_MARKER_LAYER_ID"));
        assertEquals(Arrays.asList("brw_1", "brw_2"), drawn("BREWERY_MARKER_LAYER_ID"));
        assertEquals(Arrays.asList("dis_1"), drawn("DISTILLERY_MARKER_LAYER_ID"));
        assertEquals(Arrays.asList("che_1"), drawn("CHEESERY_MARKER_LAYER_ID"));
        // The sample has no experience offers, so that layer draws nothing.
        assertTrue(drawn("EXPERIENCE_MARKER_LAYER_ID").isEmpty());

        PointF pin = pin("BREWERY_MARKER_LAYER_ID", "brw_2");
        tap(pin, 0);
        // Tapping the pin makes the brewery callout layer draw brw_2, using a callout image stored
        // under that key.
        assertEquals(Arrays.asList("brw_2"), drawn("BREWERY_CALLOUT_LAYER_ID"));
        assertTrue(style.getImage("brw_2").getWidth() > 0);
        // the callout stands above its pin
        tap(pin, -40);
        EntityDetailsFragment details = (EntityDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.page_container);
        assertEquals("Crooked Lake Ales", details.getEntityName());

        // Back from the details returns to the map; the switch then shows the list again with the
        // map icon and no tint.
        activity.onBackPressed();
        idle(300);
        activity.getMapListSwitchButton().performClick();
        idle(300);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.offersListFragment).getVisibility());
        assertEquals(R.drawable.map_icon, shadowOf(activity.getMapListSwitchButton().getBackground()).getCreatedFromResId());
        assertNull(activity.getMapListSwitchButton().getBackgroundTintList());
    }

    @Test
    public void aPinTapSelectsOnlyItInItsCategoryAndATapElsewhereClearsTheSelection() {
        openOffersMap();
        // Tapping wnr_3, then che_1, then wnr_4 leaves wnr_4 as the only winery callout while
        // che_1 keeps its own: one selection per category.
        tap(pin("WINERY_MARKER_LAYER_ID", "wnr_3"), 0);
        tap(pin("CHEESERY_MARKER_LAYER_ID", "che_1"), 0);
        tap(pin("WINERY_MARKER_LAYER_ID", "wnr_4"), 0);
        assertEquals(Arrays.asList("wnr_4"), drawn("WINERY_CALLOUT_LAYER_ID"));
        assertEquals(Arrays.asList("che_1"), drawn("CHEESERY_CALLOUT_LAYER_ID"));

        // A tap at (5, 5), near the map's corner where no pin lies, clears the selection in every
        // category.
        tap(new PointF(5, 5), 0);
        assertTrue(drawn("WINERY_CALLOUT_LAYER_ID").isEmpty());
        assertTrue(drawn("CHEESERY_CALLOUT_LAYER_ID").isEmpty());
    }
}
