/*
 * Tests how the offers tab's filters and sort shape what it shows: the list rows, the visible map
 * pins and the count in the toolbar title. Filters are set by the brewery quick button and by
 * tagged choices in a popover opened from the filter button. An on/off switch in the popover
 * clears them, and two radio buttons sort by region or by distance from the GPS fix. The list is
 * read back by scrolling through every row, and the pins by querying each marker layer's source
 * with that layer's filter. Leaving the tab is checked to clear the criteria but keep the sort.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mapbox.geojson.Feature;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.utils.CheckableLinearLayout;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OffersMapListFragmentTest extends AppTestBase {

    /**
     * The five marker layers, one per offer category; pins() reads them all so pins of every kind
     * are counted.
     */
    private static final String[] MARKER_LAYERS = {"WINERY_MARKER_LAYER_ID", "BREWERY_MARKER_LAYER_ID",
            "DISTILLERY_MARKER_LAYER_ID", "CHEESERY_MARKER_LAYER_ID", "EXPERIENCE_MARKER_LAYER_ID"};

    /** The sample's offers, Seneca Lake's first, each region's in sequence order. */
    private static final List<String> BY_REGION = Arrays.asList("Lakeview Ridge Winery", "Glacier Hollow Cellars",
            "Two Lakes Brewing", "Stone Ridge Distillery", "Bluff Point Vineyards", "Hammond Slope Wine Co.",
            "Crooked Lake Ales", "Meadow Creek Cheese");

    private BottomNavigationActivity activity;
    private View popover;

    private void openOffers() {
        activity.findViewById(R.id.navigation_offers).performClick();
        idle(500);
    }

    private void tap(View v) {
        v.performClick();
        idle(100);
    }

    private void openPopover() {
        tap(activity.findViewById(R.id.openFilterButtonContainer));
        // The popover is taken as the latest popup window the app showed, so it is read right
        // after the tap that opens it.
        popover = shadowOf(app()).getLatestPopupWindow().getContentView();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.action_toolbar_title)).getText().toString();
    }

    /** The names the offers list shows, top to bottom. */
    private List<String> listed() {
        // Each position is scrolled to before reading, so rows beyond the screen are laid out and
        // their holders exist.
        RecyclerView list = activity.findViewById(R.id.offerListRecyclerView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(50);
            names.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.cardDestinationNameTextView)).getText().toString());
        }
        return names;
    }

    /** The keys of the map's visible pins. */
    private List<String> pins() {
        // The map and style callbacks add to keys, so the list is returned only after idle(100);
        // features are queried with each layer's own filter, so only pins that layer shows are
        // counted.
        List<String> keys = new ArrayList<>();
        ((MapView) activity.findViewById(R.id.mapView)).getMapAsync(map -> map.getStyle(style -> {
            for (String id : MARKER_LAYERS) {
                SymbolLayer layer = (SymbolLayer) style.getLayer(id);
                for (Feature f : ((GeoJsonSource) style.getSource(layer.getSourceId())).querySourceFeatures(layer.getFilter())) {
                    keys.add(f.getStringProperty("entity_key"));
                }
            }
        }));
        idle(100);
        return keys;
    }

    @Test
    public void filterChoicesNarrowTheListAndThePinsAndTheTitleCountsThem() {
        activity = startAtMainScreen();
        openOffers();
        // With no filter, all eight offers have pins.
        assertEquals(8, pins().size());

        // The quick button both filters to breweries and marks the filter button checked.
        tap(activity.findViewById(R.id.breweryButtonContainer));
        assertTrue(((CheckableLinearLayout) activity.findViewById(R.id.openFilterButtonContainer)).isChecked());
        assertEquals("2 Offers", title());
        assertEquals(Arrays.asList("Two Lakes Brewing", "Crooked Lake Ales"), listed());
        assertEquals(Arrays.asList("brw_1", "brw_2"), pins());

        openPopover();
        SwitchCompat onOff = popover.findViewById(R.id.onOffSwitch);
        assertTrue(onOff.isChecked());
        // The popover opens with the switch on and the brewery choice already checked, matching
        // the quick button.
        assertTrue(((CheckableLinearLayout) popover.findViewWithTag("brw")).isChecked());
        // A region added to a category narrows further: only the brewery in rgn_2 is left, and the
        // title reads "1 Offers" for a count of one.
        tap(popover.findViewWithTag("rgn_2"));
        assertEquals("1 Offers", title());
        assertEquals(Arrays.asList("Crooked Lake Ales"), listed());
        assertEquals(Arrays.asList("brw_2"), pins());

        // Switching off drops every criterion: the title loses its count, all eight rows and pins
        // come back and the quick button is unchecked.
        tap(onOff);
        assertEquals("Offers", title());
        assertEquals(8, listed().size());
        assertEquals(8, pins().size());
        assertFalse(((CheckableLinearLayout) activity.findViewById(R.id.breweryButtonContainer)).isChecked());
    }

    @Test
    public void regionsMatchAnyAmenitiesAndSpecialtiesAllAndTheSortOrdersTheList() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = startAtMainScreen();
        runStartedServices();
        // The fix at che_1 gives the distance sort a known origin.
        gpsFix(42.5106, -77.2011); // at che_1
        openOffers();
        openPopover();
        tap(popover.findViewWithTag("amn_2"));
        assertEquals(Arrays.asList("Lakeview Ridge Winery", "Bluff Point Vineyards", "Crooked Lake Ales",
                "Meadow Creek Cheese"), listed());
        // Adding amn_1 and spc_5 to amn_2 leaves two of the four, so the chosen amenities and
        // specialties must all match.
        tap(popover.findViewWithTag("amn_1"));
        tap(popover.findViewWithTag("spc_5"));
        assertEquals(Arrays.asList("Lakeview Ridge Winery", "Bluff Point Vineyards"), listed());
        // Regions work the other way: rgn_2 alone leaves one offer, and adding rgn_1 brings a
        // second back, so any chosen region matches.
        tap(popover.findViewWithTag("rgn_2"));
        assertEquals(Arrays.asList("Bluff Point Vineyards"), listed());
        tap(popover.findViewWithTag("rgn_1"));
        assertEquals("2 Offers", title());

        tap(popover.findViewById(R.id.onOffSwitch));
        // With filters off, the distance sort puts Meadow Creek Cheese, at the fix, first; the
        // region sort then returns the BY_REGION order.
        tap(popover.findViewById(R.id.sortByDistanceButton));
        assertEquals(Arrays.asList("Meadow Creek Cheese", "Bluff Point Vineyards", "Hammond Slope Wine Co.",
                "Crooked Lake Ales", "Glacier Hollow Cellars", "Lakeview Ridge Winery", "Two Lakes Brewing",
                "Stone Ridge Distillery"), listed());
        tap(popover.findViewById(R.id.sortByRegionButton));
        assertEquals(BY_REGION, listed());
    }

    @Test
    public void theSortIsKeptWhenTheOffersTabOpensAgainWithItsCriteriaCleared() {
        activity = startAtMainScreen();
        openOffers();
        openPopover();
        // Region sort and a brewery filter are set, then another tab is opened and the offers tab
        // opened again.
        tap(popover.findViewById(R.id.sortByRegionButton));
        tap(popover.findViewWithTag("brw"));
        assertEquals("2 Offers", title());

        activity.findViewById(R.id.navigation_events).performClick();
        idle(300);
        openOffers();
        // The count and the filter are gone and all pins show, yet the list keeps region order and
        // the region radio button is still checked.
        assertEquals("Offers", title());
        assertEquals(BY_REGION, listed());
        assertEquals(8, pins().size());
        openPopover();
        assertTrue(((RadioButton) popover.findViewById(R.id.sortByRegionButton)).isChecked());
        assertFalse(((CheckableLinearLayout) popover.findViewWithTag("brw")).isChecked());
    }
}
