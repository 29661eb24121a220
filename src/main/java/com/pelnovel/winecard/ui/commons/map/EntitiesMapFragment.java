/*
 * Shows the catalog entities from the bottom-navigation activity's filtered offers on a Mapbox
 * map, split into five categories: wineries, breweries, distilleries, cheeseries and experiences.
 * Each category has its own GeoJSON source, pin layer and callout layer. onMapReady builds one
 * Feature list per category. Once the style loads, it adds the sources and layers and starts one
 * background task per category that renders callout bitmaps keyed by entity key. Taps go through
 * handleMapClick, which flips each feature's boolean "selected" property so its callout shows, and
 * opens an entity details page when a selected callout is tapped; applyFeatureVisibility rewrites
 * the string "visible" property, and updateSources pushes every edited list back into its source
 * so the map redraws.
 */
package com.pelnovel.winecard.ui.commons.map;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.android.core.permissions.PermissionsManager;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.Mapbox;
import com.mapbox.mapboxsdk.annotations.BubbleLayout;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import com.mapbox.mapboxsdk.location.LocationComponentActivationOptions;
import com.mapbox.mapboxsdk.location.modes.RenderMode;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.PropertyFactory;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.Breweries;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.Cheeseries;
import com.pelnovel.winecard.common.datamodel.catalog.Distilleries;
import com.pelnovel.winecard.common.datamodel.catalog.EntityTypes;
import com.pelnovel.winecard.common.datamodel.catalog.Maps;
import com.pelnovel.winecard.common.datamodel.catalog.RootAreas;
import com.pelnovel.winecard.common.datamodel.catalog.Wineries;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.location.LocationCoordinate;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Forwards each fragment lifecycle event to the MapView and becomes the map's click listener once
 * the style has loaded. The feature lists hold all per-marker state, and the map sees a change
 * only after updateSources copies the lists into the sources.
 */
public class EntitiesMapFragment extends LifecycleLogFragment implements Animation.AnimationListener, OnMapReadyCallback, MapboxMap.OnMapClickListener {

  /**
   * Source, image and layer ids must be unique within one style. Each of the five categories gets
   * its own set, and the click handler queries layers by these ids.
   */
  private static final String EXPERIENCE_GEOJSON_SOURCE_ID = "EXPERIENCE_GEOJSON_SOURCE_ID";
  private static final String WINERY_GEOJSON_SOURCE_ID = "WINERY_GEOJSON_SOURCE_ID";
  private static final String BREWERY_GEOJSON_SOURCE_ID = "BREWERY_GEOJSON_SOURCE_ID";
  private static final String DISTILLERY_GEOJSON_SOURCE_ID = "DISTILLERY_GEOJSON_SOURCE_ID";
  private static final String CHEESERY_GEOJSON_SOURCE_ID = "CHEESERY_GEOJSON_SOURCE_ID";
  private static final String GEOJSON_SOURCE_ID = "GEOJSON_SOURCE_ID";
  private static final String EXPERIENCE_MARKER_IMAGE_ID = "EXPERIENCE_MARKER_IMAGE_ID";
  private static final String WINERY_MARKER_IMAGE_ID = "WINERY_MARKER_IMAGE_ID";
  private static final String BREWERY_MARKER_IMAGE_ID = "BREWERY_MARKER_IMAGE_ID";
  private static final String DISTILLERY_MARKER_IMAGE_ID = "DISTILLERY_MARKER_IMAGE_ID";
  private static final String CHEESERY_MARKER_IMAGE_ID = "CHEESERY_MARKER_IMAGE_ID";
  private static final String MARKER_LAYER_ID = "MARKER_LAYER_ID";
  private static final String EXPERIENCE_MARKER_LAYER_ID = "EXPERIENCE_MARKER_LAYER_ID";
  private static final String WINERY_MARKER_LAYER_ID = "WINERY_MARKER_LAYER_ID";
  private static final String BREWERY_MARKER_LAYER_ID = "BREWERY_MARKER_LAYER_ID";
  private static final String DISTILLERY_MARKER_LAYER_ID = "DISTILLERY_MARKER_LAYER_ID";
  private static final String CHEESERY_MARKER_LAYER_ID = "CHEESERY_MARKER_LAYER_ID";
  private static final String CALLOUT_LAYER_ID = "CALLOUT_LAYER_ID";
  private static final String EXPERIENCE_CALLOUT_LAYER_ID = "EXPERIENCE_CALLOUT_LAYER_ID";
  private static final String WINERY_CALLOUT_LAYER_ID = "WINERY_CALLOUT_LAYER_ID";
  private static final String BREWERY_CALLOUT_LAYER_ID = "BREWERY_CALLOUT_LAYER_ID";
  private static final String DISTILLERY_CALLOUT_LAYER_ID = "DISTILLERY_CALLOUT_LAYER_ID";
  private static final String CHEESERY_CALLOUT_LAYER_ID = "CHEESERY_CALLOUT_LAYER_ID";
  /**
   * Boolean flag read by the callout layers' filter; a callout is drawn where this is true.
   */
  private static final String PROPERTY_SELECTED = "selected";
  private static final String PROPERTY_ENTITY_TYPE = "entity_type";
  private static final String PROPERTY_ENTITY_NAME = "entity_name";
  /**
   * Must stay equal to the text inside the callout layers' "{entity_key}" image token, because
   * that token picks the callout bitmap registered under the feature's key.
   */
  private static final String PROPERTY_ENTITY_KEY = "entity_key";

  /**
   * Bound in onCreateView; the lifecycle forwards below depend on it being set before onStart and
   * onResume run.
   */
  private MapView mapView;

  /**
   * Null until onMapReady. handleMapClick can only be reached after it is set, because the click
   * listener is registered inside onMapReady's style callback.
   */
  private MapboxMap mapboxMap;
  /**
   * Created inside the style-loaded callback, so these stay null until the style finishes loading;
   * updateSources skips any that are still null.
   */
  private GeoJsonSource sourceExperiences;
  private GeoJsonSource sourceWineries;
  private GeoJsonSource sourceBreweries;
  private GeoJsonSource sourceDistilleries;
  private GeoJsonSource sourceCheeseries;
  /**
   * Per-category features used to build the GeoJSON sources and shared with the callout bitmap
   * tasks, the click handler and applyFeatureVisibility. onMapReady clears and refills them, and
   * their properties are edited in place, so updateSources must run after each change for the map
   * to show it.
   */
  private List<Feature> featuresWineries = new ArrayList<>();
  private List<Feature> featuresBreweries = new ArrayList<>();
  private List<Feature> featuresDistilleries = new ArrayList<>();
  private List<Feature> featuresCheeseries = new ArrayList<>();
  private List<Feature> featuresExperiences = new ArrayList<>();
  /**
   * Catalog map entry for the referring root area; set in onMapReady when the root area has a map
   * key.
   */
  private Maps theSelectedMap;

  /**
   * Set by newInstance; null sends onMapReady to its fixed fallback camera.
   */
  private RootAreas referringRootArea;
  /**
   * String resource id that onInitialize shows as the toolbar title.
   */
  int actionBarTitle;


  /**
   * Handles to the per-category callout tasks started in the style callback, kept so onDestroyView
   * can cancel them.
   */
  private AsyncTask<List<Feature>, Void, HashMap<String, Bitmap>> generateViewIconTaskWineries = null;
  private AsyncTask<List<Feature>, Void, HashMap<String, Bitmap>> generateViewIconTaskBreweries = null;
  private AsyncTask<List<Feature>, Void, HashMap<String, Bitmap>> generateViewIconTaskDistilleries = null;
  private AsyncTask<List<Feature>, Void, HashMap<String, Bitmap>> generateViewIconTaskCheeseries = null;
  private AsyncTask<List<Feature>, Void, HashMap<String, Bitmap>> generateViewIconTaskExperiences = null;


  private PermissionsManager permissionsManager;

  /**
   * Stores the root area and the title resource id directly in fields of the new instance.
   * actionBarTitle must be a valid string resource id, since onInitialize resolves it with
   * getResources().
   */
  public static EntitiesMapFragment newInstance(RootAreas rootArea, int actionBarTitle) {
    EntitiesMapFragment fragment;
    fragment = new EntitiesMapFragment();
    fragment.referringRootArea = rootArea;
    fragment.actionBarTitle = actionBarTitle;

    return fragment;
  }

  /**
   * Resumes the MapView, shows the bottom navigation and toolbar on the shared activity, then
   * reapplies the title on each resume.
   */
  @Override
  public void onResume() {
    super.onResume();
    mapView.onResume();

    AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
    AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
    onInitialize();
  }

  /**
   * Casts the host activity to BottomNavigationActivity, so the fragment must be hosted by that
   * activity.
   */
  @Override
  public void onInitialize() {
    //set up the action bar
      ((BottomNavigationActivity) getActivity()).
        setToolbarTitle(

          getResources().getString(actionBarTitle));


  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    // Mapbox access token is configured here. This needs to be called either in your application
    // object or in the same activity which contains the mapview.
    Mapbox.getInstance(getContext(), getString(R.string.mapbox_access_token));

    // This contains the MapView in XML and needs to be called after the access token is configured.
    View v = inflater.inflate(R.layout.entities_map_fragment, container, false);

    // Kept for lifecycle forwarding; getMapAsync waits until onViewCreated.
    mapView = v.findViewById(R.id.mapView);

  return v;
  }

  /**
   * Tear-down runs in this order: cancel the icon tasks, turn off the location component, then
   * destroy the MapView.
   */
  @Override
  @SuppressLint("MissingPermission")
  public void onDestroyView() {
    super.onDestroyView();


    // cancel(true) also interrupts the worker thread. A cancelled AsyncTask gets onCancelled
    // instead of onPostExecute, so setCalloutImages is not reached for it.
    if (generateViewIconTaskWineries != null  ) {
      generateViewIconTaskWineries.cancel(true);
    }

    if (generateViewIconTaskBreweries != null  ) {
      generateViewIconTaskBreweries.cancel(true);
    }

    if (generateViewIconTaskDistilleries != null  ) {
      generateViewIconTaskDistilleries.cancel(true);
    }

    if (generateViewIconTaskCheeseries != null  ) {
      generateViewIconTaskCheeseries.cancel(true);
    }

    if (generateViewIconTaskExperiences != null  ) {
      generateViewIconTaskExperiences.cancel(true);
    }


    // setLocationComponentEnabled(false) is called only on a component that is both activated and
    // currently enabled.
    if (mapboxMap != null) {
      LocationComponent locationComponent = mapboxMap.getLocationComponent();
      if (locationComponent != null) {
        if (locationComponent.isLocationComponentActivated()) {
          if (locationComponent.isLocationComponentEnabled()) {
            mapboxMap.getLocationComponent().setLocationComponentEnabled(false);
          }
        }

      }

      mapView.onDestroy();
    }

  }

  /**
   * Set up the LocationComponent.
   */
  private void enableLocationComponent(@NonNull Style loadedMapStyle) {
    // Check if permissions are enabled
    if (PermissionsManager.areLocationPermissionsGranted(AppController.getInstance().getBottomNavigationActivity())) {
      // Activate the MapboxMap LocationComponent to show user location
      // Adding in LocationComponentOptions is also an optional parameter
      LocationComponent locationComponent = mapboxMap.getLocationComponent();
      // Activation needs the loaded style, and it is called from onStyleLoaded with the style that
      // callback received. Without granted location permission the component is left untouched and
      // no user position is drawn.
      locationComponent.activateLocationComponent(
        LocationComponentActivationOptions.builder(AppController.getInstance().getBottomNavigationActivity(), loadedMapStyle).build());
      locationComponent.setLocationComponentEnabled(true);

      // COMPASS render mode draws the user location with a bearing indicator.
      locationComponent.setRenderMode(RenderMode.COMPASS);
    }
  }

  /**
   *
   * @param index - index of feature to determine if is selected
   * @return - true if feature has been marked as selected
   */
  private boolean isFeatureSelected(int index, List<Feature> selectedFeatures) {
    // A null list counts as nothing selected. The index must be inside the list, since get throws
    // otherwise.
    if (selectedFeatures == null) {
      return false;
    }

    // getBooleanProperty yields null when the property is absent, and that case is read as
    // unselected.
    Boolean selected = selectedFeatures.get(index).getBooleanProperty(PROPERTY_SELECTED);
    if(selected == null ) {
      selected = false;
    }
    return selected;
  }

  /**
   * The method is invoked when map is clicked. The fact of whether the action has been handled
   * by attached listener is returned.
   *
   * @param screenPoint the point on screen clicked in pixel coordinates
   * @return true if method call has been handled; false otherwise
   */
  private boolean handleMapClick(PointF screenPoint) {

    // Set when a tapped callout matched a selected feature; it stops the marker handling below
    // from also changing the selection for the same tap.
    boolean isPageOpen = false;

    // Callouts are checked before markers. A tap that hits a selected feature's callout is
    // therefore handled as a page open rather than a selection change.
    List<Feature> sourceCalloutFeatureList = mapboxMap.queryRenderedFeatures(screenPoint, WINERY_CALLOUT_LAYER_ID, BREWERY_CALLOUT_LAYER_ID, DISTILLERY_CALLOUT_LAYER_ID, CHEESERY_CALLOUT_LAYER_ID, EXPERIENCE_CALLOUT_LAYER_ID);

    if (!sourceCalloutFeatureList.isEmpty()) {
      // Get the feature that was just clicked
      Feature sourceFeature = sourceCalloutFeatureList.get(0);
      sourceFeature.getStringProperty(PROPERTY_ENTITY_KEY);
      // The key both names the callout image and identifies the catalog entity, and its first
      // three characters choose which feature list and catalog map to search. Keys shorter than
      // three characters make substring throw.
      String key = sourceFeature.getStringProperty(PROPERTY_ENTITY_KEY);
      SensibleLocationsBase entity = null;
      String p = key.substring(0, 3);

      // Scans for the feature with this key and marks the page to open only if that feature is
      // currently selected.
      if (p.equals("wnr")) {
        if (featuresWineries != null) {
          for (int i = 0; i < featuresWineries.size(); i++) {
            String id = featuresWineries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
            if (id.equals(key)) {
              if (this.isFeatureSelected(i, featuresWineries)) {
                entity = AppController.getInstance().catalog.getWineries().get(key);
                isPageOpen = true;
                break;
              }
            }

          }
        }
      } else if (p.equals("brw")) {
        if (featuresBreweries != null) {
          for (int i = 0; i < featuresBreweries.size(); i++) {
            String id = featuresBreweries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
            if (id.equals(key)) {
              if (this.isFeatureSelected(i, featuresBreweries)) {
                entity = AppController.getInstance().catalog.getBreweries().get(key);
                isPageOpen = true;
                break;
              }
            }
          }
        }
      } else if (p.equals("che")) {
        if (featuresCheeseries != null) {
          for (int i = 0; i < featuresCheeseries.size(); i++) {
            String id = featuresCheeseries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
            if (id.equals(key)) {
              if (this.isFeatureSelected(i, featuresCheeseries)) {
                entity = AppController.getInstance().catalog.getCheeseries().get(key);
                isPageOpen = true;
                break;

              }
            }
          }
        }
      } else if (p.equals("dis")) {
        if (featuresDistilleries != null) {
          for (int i = 0; i < featuresDistilleries.size(); i++) {
            String id = featuresDistilleries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
            if (id.equals(key)) {
              if (this.isFeatureSelected(i, featuresDistilleries)) {
                entity = AppController.getInstance().catalog.getDistilleries().get(key);
                isPageOpen = true;

                break;

              }
            }
          }
        }
      } else if (featuresExperiences != null) {
        // Any prefix other than the four above is treated as an experience and looked up in the
        // catalog's generic entity-by-key map.
        for (int i = 0; i < featuresExperiences.size(); i++) {
          String id = featuresExperiences.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
          if (id.equals(key)) {
            if (this.isFeatureSelected(i, featuresExperiences)) {
              entity = AppController.getInstance().catalog.getEntityByKeys().get(key);
              isPageOpen = true;

              break;
            }
          }
        }
      }
      // entity stays null when no selected feature matched; isPageOpen is then still false and the
      // marker check below runs.
      if (entity != null) {

        // Casts the Context to AppCompatActivity to reach the activity's fragment manager.
        FragmentManager fm = ((AppCompatActivity) this.getContext()).getSupportFragmentManager();
        EntityDetailsFragment entityDetailsFragment =
          EntityDetailsFragment.newInstance(entity,R.id.page_container);


        FragmentTransaction ft = fm.beginTransaction();
        // Enter and exit animations come first, followed by the pop-enter and pop-exit pair used
        // when the back stack is popped.
        ft.setCustomAnimations(R.anim.slide_in_left,
          R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

        // add() stacks the details page over whatever is in page_container instead of replacing
        // it, and the back-stack entry lets Back remove it.
        ft.add(R.id.page_container, entityDetailsFragment);
        ft.addToBackStack(entityDetailsFragment.getClass().getCanonicalName());
        ft.setTransition(4097);
        ft.commit();
      }
    }

    //FINALLY, HANDLE CLICKING THE MARKER
    List<Feature> sourceFeatureList = null;
    // Marker handling selects the tapped feature and deselects any other selected feature of the
    // same category; features in other categories keep their flags.
    if(!isPageOpen) {
      sourceFeatureList = mapboxMap.queryRenderedFeatures(screenPoint, WINERY_MARKER_LAYER_ID, BREWERY_MARKER_LAYER_ID, DISTILLERY_MARKER_LAYER_ID, CHEESERY_MARKER_LAYER_ID, EXPERIENCE_MARKER_LAYER_ID);


      if (!sourceFeatureList.isEmpty()) {
        // Get the feature that was just clicked
        Feature sourceFeature = sourceFeatureList.get(0);
        String key = sourceFeature.getStringProperty(PROPERTY_ENTITY_KEY);
        String p = key.substring(0, 3);
        if (p.equals("wnr")) {
          if (featuresWineries != null) {
            for (int i = 0; i < featuresWineries.size(); i++) {
              String id = featuresWineries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
              if (id.equals(key)) {
                // A tap on an already selected marker leaves it selected, so a second tap does not
                // toggle it off. Example: wineries A (selected) and B; tapping B sets A to false
                // and B to true, and tapping B again changes nothing.
                if (this.isFeatureSelected(i, featuresWineries)) {
                } else {
                  featuresWineries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.TRUE);
                }
              } else {
                if (this.isFeatureSelected(i, featuresWineries)) {
                  featuresWineries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
                }
              }

            }
          }
        } else if (p.equals("brw")) {
          if (featuresBreweries != null) {
            for (int i = 0; i < featuresBreweries.size(); i++) {
              String id = featuresBreweries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
              if (id.equals(key)) {
                if (this.isFeatureSelected(i, featuresBreweries)) {
                } else {
                  featuresBreweries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.TRUE);
                }
              } else {
                if (this.isFeatureSelected(i, featuresBreweries)) {
                  featuresBreweries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
                }
              }
            }
          }
        } else if (p.equals("che")) {
          if (featuresCheeseries != null) {
            for (int i = 0; i < featuresCheeseries.size(); i++) {
              String id = featuresCheeseries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
              if (id.equals(key)) {
                if (this.isFeatureSelected(i, featuresCheeseries)) {
                } else {
                  featuresCheeseries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.TRUE);
                }
              } else {
                if (this.isFeatureSelected(i, featuresCheeseries)) {
                  featuresCheeseries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
                }
              }
            }
          }
        } else if (p.equals("dis")) {
          if (featuresDistilleries != null) {
            for (int i = 0; i < featuresDistilleries.size(); i++) {
              String id = featuresDistilleries.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
              if (id.equals(key)) {
                if (this.isFeatureSelected(i, featuresDistilleries)) {
                } else {
                  featuresDistilleries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.TRUE);
                }
              } else {
                if (this.isFeatureSelected(i, featuresDistilleries)) {
                  featuresDistilleries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
                }
              }
            }
          }
        } else {
          // Prefixes that match none of the four categories fall through to the experiences list,
          // as in the callout branch.
          if (featuresExperiences != null) {
            for (int i = 0; i < featuresExperiences.size(); i++) {
              String id = featuresExperiences.get(i).getStringProperty(PROPERTY_ENTITY_KEY);
              if (id.equals(key)) {
                if (this.isFeatureSelected(i, featuresExperiences)) {
                } else {
                  featuresExperiences.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.TRUE);
                }
              } else {
                if (this.isFeatureSelected(i, featuresExperiences)) {
                  featuresExperiences.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
                }
              }
            }
          }
        }
        // Pushes the changed selected flags into the sources so the callout layers redraw.
        updateSources();
        // true is returned only here, for a marker hit. A callout tap that opened a page falls
        // through to return false.
        return true;
      }
    }
    // On a tap on empty map, where neither a marker nor a callout was hit, every category is
    // deselected and all callouts disappear. A callout hit that opened nothing leaves the
    // selection as it was.
    if (sourceFeatureList == null || sourceFeatureList.isEmpty()) {
      if (sourceCalloutFeatureList.isEmpty()){
        clearSelection();
        updateSources();
      }
    }
    return false;
  }

  /**
   * Writes false into every feature of all five lists; callers must call updateSources afterwards
   * for the map to reflect it.
   */
  private void clearSelection() {
    if (featuresWineries != null) {
      for (int i = 0; i < featuresWineries.size(); i++) {
        featuresWineries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
      }
    }

    if (featuresBreweries != null) {
      for (int i = 0; i < featuresBreweries.size(); i++) {
        featuresBreweries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
      }
    }

    if (featuresCheeseries != null) {
      for (int i = 0; i < featuresCheeseries.size(); i++) {
        featuresCheeseries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
      }
    }

    if (featuresDistilleries != null) {
      for (int i = 0; i < featuresDistilleries.size(); i++) {
        featuresDistilleries.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
      }
    }

    if (featuresExperiences != null) {
      for (int i = 0; i < featuresExperiences.size(); i++) {
        featuresExperiences.get(i).properties().addProperty(PROPERTY_SELECTED, Boolean.FALSE);
      }
    }


  }

  /**
   * Registers every bitmap as a style image under its map key. The keys are entity keys, matching
   * the callout layers' "{entity_key}" token.
   */
  private static void addImagesToStyle(HashMap<String, Bitmap> imagesMap, @NonNull Style style) {

    style.addImages(imagesMap);
  }



  /**
   * Empty listener callbacks; no animation event triggers any behavior here.
   */
  @Override
  public void onAnimationStart(Animation animation) {

  }

  @Override
  public void onAnimationEnd(Animation animation) {

  }

  @Override
  public void onAnimationRepeat(Animation animation) {

  }


  /**
   * Renders an off-screen view into a bitmap so it can be registered as a map image.
   */
  private static class ViewToBitmap {

    static Bitmap toBitmap(View view) {
      // UNSPECIFIED lets the view take its natural content size instead of being bounded by a
      // parent.
      int spec = android.view.View.MeasureSpec.makeMeasureSpec(0, android.view.View.MeasureSpec.UNSPECIFIED);
      view.measure(spec, spec);
      int measuredWidth = view.getMeasuredWidth();
      int measuredHeight = view.getMeasuredHeight();
      // Laying the view out at the origin with its measured size gives it real bounds before
      // drawing; without this its bounds would remain zero-sized.
      view.layout(0, 0, measuredWidth, measuredHeight);
      // createBitmap requires a positive width and height, so a view that measures to zero in
      // either dimension throws here.
      Bitmap returnedBitmap = Bitmap.createBitmap(measuredWidth, measuredHeight, Bitmap.Config.ARGB_8888);
      // Cleared to transparent so the areas outside the bubble shape stay see-through on the map.
      returnedBitmap.eraseColor(Color.TRANSPARENT);
      Canvas canvas = new Canvas(returnedBitmap);
      view.draw(canvas);
      return returnedBitmap;
    }
  }

  /**
   * Renders a callout bitmap for each feature, keyed by the feature's entity key.
   */
  private static class GenerateViewIconTask extends AsyncTask<List<Feature>, Void, HashMap<String, Bitmap>> {

    private final HashMap<String, View> viewMap = new HashMap<>();
    /**
     * Held weakly so a pending task does not keep a destroyed fragment alive. Each step re-reads
     * the reference and does nothing once the fragment is gone.
     */
    private final WeakReference<EntitiesMapFragment> fragmentRef;
    /**
     * When true, onPostExecute also calls updateSources after the images are added. The
     * two-argument constructor used by onMapReady passes false.
     */
    private final boolean refreshSource;
    /**
     * The feature list that doInBackground iterates.
     */
    private List<Feature> features;

    GenerateViewIconTask(EntitiesMapFragment fragment, boolean refreshSource, List<Feature> features) {
      this.fragmentRef = new WeakReference<>(fragment);
      this.refreshSource = refreshSource;
      this.features = features;
    }

    GenerateViewIconTask(EntitiesMapFragment fragment, List<Feature> features) {
      this(fragment, false, features);
    }

    /**
     * Inflates, measures and draws one callout per feature and stores its bitmap under the
     * feature's entity key. Features that share a key overwrite one another's image.
     */
    @SuppressLint("WrongThread")
    @Override
    protected HashMap<String, Bitmap> doInBackground(List<Feature>... params) {
      // A collected fragment yields a null result, which onPostExecute ignores.
      EntitiesMapFragment fragment = fragmentRef.get();
      if (fragment != null) {
        HashMap<String, Bitmap> imagesMap = new HashMap<>();
        LayoutInflater inflater = LayoutInflater.from(fragment.getContext());

        for (Feature feature : features) {

          // A fresh bubble is inflated for each feature because each one is drawn into its own
          // bitmap.
          BubbleLayout bubbleLayout = (BubbleLayout) inflater.inflate(R.layout.entities_map_info_window_callout, null);
          String type = feature.getStringProperty(PROPERTY_ENTITY_TYPE);

          TextView entityTypeTextView = bubbleLayout.findViewById(R.id.info_window_title);
          entityTypeTextView.setText(type);

          String name = feature.getStringProperty(PROPERTY_ENTITY_NAME);

          TextView entityNameTextView = bubbleLayout.findViewById(R.id.info_window_description);
          entityNameTextView.setText(name);

          String key = feature.getStringProperty(PROPERTY_ENTITY_KEY);
          // Measured here to size the arrow; toBitmap measures again after the arrow has moved.
          int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
          bubbleLayout.measure(measureSpec, measureSpec);

          float measuredWidth = bubbleLayout.getMeasuredWidth();

          // The arrow sits five pixels left of the bubble's horizontal center. For example, a
          // bubble 200 pixels wide gets its arrow at 95.
          bubbleLayout.setArrowPosition(measuredWidth / 2 - 5);
          imagesMap.put(key, ViewToBitmap.toBitmap(bubbleLayout));


          bubbleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
          });

          viewMap.put(key, bubbleLayout);
        }
        return imagesMap;
      } else {
        return null;
      }
    }

    @Override
    protected void onPostExecute(HashMap<String, Bitmap> bitmapHashMap) {
      super.onPostExecute(bitmapHashMap);
      EntitiesMapFragment fragment = fragmentRef.get();
      // Runs on the main thread. The images are added only if the fragment still exists and
      // rendering produced a map.
      if (fragment != null && bitmapHashMap != null) {
        fragment.setCalloutImages(bitmapHashMap);

        if (refreshSource) {
          fragment.updateSources();

        }
      }
    }
  }

  /**
   * Rebuilds each non-null source from its feature list, so in-place property edits (selected,
   * visible) reach the layer filters. Sources not yet created because the style is still loading
   * are skipped.
   */
  private void updateSources() {
    if (sourceWineries != null) {
      sourceWineries.setGeoJson(FeatureCollection.fromFeatures(featuresWineries));
    }

    if (sourceBreweries != null) {
      sourceBreweries.setGeoJson(FeatureCollection.fromFeatures(featuresBreweries));
    }

    if (sourceDistilleries != null) {
      sourceDistilleries.setGeoJson(FeatureCollection.fromFeatures(featuresDistilleries));
    }

    if (sourceCheeseries != null) {
      sourceCheeseries.setGeoJson(FeatureCollection.fromFeatures(featuresCheeseries));
    }

    if (sourceExperiences != null) {
      sourceExperiences.setGeoJson(FeatureCollection.fromFeatures(featuresExperiences));
    }
  }

  @Override
  public boolean onMapClick(@NonNull LatLng point) {
    // Converts the tapped geographic point to screen pixels because queryRenderedFeatures works in
    // screen coordinates; the return value tells Mapbox whether the click was consumed.
    return handleMapClick(mapboxMap.getProjection().toScreenLocation(point));
  }


  /**
   * getStyle runs the callback once the style is loaded, so images from a task that finishes early
   * still reach the style. With no map yet, the images are dropped.
   */
  public void setCalloutImages(HashMap<String, Bitmap> images) {
    if (mapboxMap != null) {

      mapboxMap.getStyle(style -> addImagesToStyle(images,style));
    }
  }

  @Override
  public void onViewCreated(@NonNull View view,
                            @Nullable Bundle savedInstanceState) {
    // The MapView must receive onCreate before getMapAsync; the map then arrives in onMapReady.
    mapView.onCreate(savedInstanceState);
    mapView.getMapAsync(this);

  }

  @Override
  public void onStart() {
    super.onStart();
    mapView.onStart();
  }

  @Override
  public void onPause() {
    // The map is paused before the fragment's own onPause; onStop likewise stops the map first.
    mapView.onPause();
    super.onPause();
  }

  @Override
  public void onStop() {
    mapView.onStop();
    super.onStop();
  }

  /**
   * Chooses the camera, rebuilds the five feature lists from the activity's filtered offers, then
   * loads the style, whose callback adds the sources, layers and images. Clearing the lists first
   * keeps features from being added twice if onMapReady runs again for a new view.
   */
  @Override
  public void onMapReady(@NonNull MapboxMap mapboxMap) {
    this.mapboxMap = mapboxMap;
    LocationCoordinate c;
    double cameraZoom;
    String mapkey = referringRootArea != null ? referringRootArea.getMapKey() : null;
    // With a map key, the camera centers on that catalog map's center and initial zoom. The key
    // must exist in catalog.getMaps(), since the result is dereferenced right away.
    if (mapkey != null) {
      theSelectedMap = AppController.getInstance().catalog.getMaps().get(mapkey);
      c = new LocationCoordinate( theSelectedMap.getCenterLat(), theSelectedMap.getCenterLon());
      cameraZoom = theSelectedMap.getInitialZoom();
    }
    //meaning user is browsing catalog and there is no root area to start with
    else {
      // Fixed center and zoom used when there is no map key.
      c = new LocationCoordinate( 42.7253, -77.1375);
      cameraZoom = 7.5;
    }


    featuresWineries.clear();
    featuresBreweries.clear();
    featuresDistilleries.clear();
    featuresCheeseries.clear();
    featuresExperiences.clear();


    Catalog catalog = AppController.getInstance().catalog;

    // Only entities in the filtered offers get features, so applyFeatureVisibility can later show
    // or hide these but cannot add entities that are absent here. A null list leaves all five
    // lists empty.
    List<SensibleLocationsBase> allFilteredOffers =
      AppController.getInstance().getBottomNavigationActivity().getAllFilteredOffers();

    if (allFilteredOffers != null) {

      for (SensibleLocationsBase sl : allFilteredOffers) {
        // The instanceof checks run in this order and the first match wins. An entity that is none
        // of the four classes becomes a feature only when isExperience() is true; otherwise it is
        // skipped.
        if (sl instanceof Wineries) {
          Wineries wn = (Wineries) sl;
          String name = wn.getName();
          String key = wn.getKey();
          String entityType = getResources().getString(R.string.winery);

          // GeoJSON points take longitude first, then latitude.
          Feature draftFeature = Feature.fromGeometry(
            Point.fromLngLat(sl.getLongitude(), sl.getLatitude()));

          draftFeature.addStringProperty(PROPERTY_ENTITY_TYPE, entityType);
          draftFeature.addStringProperty(PROPERTY_ENTITY_NAME, name);
          draftFeature.addStringProperty(PROPERTY_ENTITY_KEY, key);
          // Every feature starts unselected and visible. "visible" is stored as the string "true"
          // to match the marker layers' string comparison.
          draftFeature.addBooleanProperty(PROPERTY_SELECTED, false);
          draftFeature.addStringProperty("visible", "true");
          featuresWineries.add(draftFeature);
        } else if (sl instanceof Breweries) {
          Breweries wn = (Breweries) sl;
          String name = wn.getName();
          String key = wn.getKey();
          String entityType = getResources().getString(R.string.brewery);
          Feature draftFeature = Feature.fromGeometry(
            Point.fromLngLat(sl.getLongitude(), sl.getLatitude()));

          draftFeature.addStringProperty(PROPERTY_ENTITY_TYPE, entityType);
          draftFeature.addStringProperty(PROPERTY_ENTITY_NAME, name);
          draftFeature.addStringProperty(PROPERTY_ENTITY_KEY, key);
          draftFeature.addBooleanProperty(PROPERTY_SELECTED, false);
          draftFeature.addStringProperty("visible", "true");
          featuresBreweries.add(draftFeature);
        } else if (sl instanceof Distilleries) {
          Distilleries wn = (Distilleries) sl;
          String name = wn.getName();
          String key = wn.getKey();
          String entityType = getResources().getString(R.string.distillery);
          Feature draftFeature = Feature.fromGeometry(
            Point.fromLngLat(sl.getLongitude(), sl.getLatitude()));

          draftFeature.addStringProperty(PROPERTY_ENTITY_TYPE, entityType);
          draftFeature.addStringProperty(PROPERTY_ENTITY_NAME, name);
          draftFeature.addStringProperty(PROPERTY_ENTITY_KEY, key);
          draftFeature.addBooleanProperty(PROPERTY_SELECTED, false);
          draftFeature.addStringProperty("visible", "true");
          featuresDistilleries.add(draftFeature);
        } else if (sl instanceof Cheeseries) {
          Cheeseries wn = (Cheeseries) sl;
          String name = wn.getName();
          String key = wn.getKey();
          // Line breaks are stripped from this resource so the type label in the callout stays on
          // one line.
          String entityType = getResources().getString(R.string.food_and_more)
            .replace("\n", "").replace("\r", "");
          Feature draftFeature = Feature.fromGeometry(
            Point.fromLngLat(sl.getLongitude(), sl.getLatitude()));

          draftFeature.addStringProperty(PROPERTY_ENTITY_TYPE, entityType);
          draftFeature.addStringProperty(PROPERTY_ENTITY_NAME, name);
          draftFeature.addStringProperty(PROPERTY_ENTITY_KEY, key);
          draftFeature.addBooleanProperty(PROPERTY_SELECTED, false);
          draftFeature.addStringProperty("visible", "true");
          featuresCheeseries.add(draftFeature);
        } else if (sl.isExperience()) {
          String name="";
          String key="";
          Feature draftFeature=null;
          String entityType = "";
          try {

            // The type comes from the catalog entity type matched by the class's simple name, with
            // "Winery" when none matches and an empty string when the matched name is null;
            // getStringResourceByName then turns it into display text.
            EntityTypes entityTypeByClassName = catalog.getEntityTypeByClassNamePl(sl.getClass().getSimpleName());
            entityType = entityTypeByClassName != null ?
              entityTypeByClassName.getName() : "Winery";

            if(entityType == null) {entityType = "";}
            entityType = getStringResourceByName (entityType);

            // The name is read through a public no-argument getName method. If reflection fails,
            // the stack trace is printed and name and key keep their initial values, while the
            // feature below is still built and added.
            Method m = sl.getClass().getMethod("getName");
            name = (String) m.invoke(sl);
            key = sl.getKey();

          }
          catch (InvocationTargetException e) {
            e.printStackTrace();
          } catch (NoSuchMethodException e) {
            e.printStackTrace();
          } catch (IllegalAccessException e) {
            e.printStackTrace();
          }

          draftFeature = Feature.fromGeometry(
            Point.fromLngLat(sl.getLongitude(), sl.getLatitude()));

          draftFeature.addStringProperty(PROPERTY_ENTITY_TYPE, entityType);
          draftFeature.addStringProperty(PROPERTY_ENTITY_NAME, name);
          draftFeature.addStringProperty(PROPERTY_ENTITY_KEY, key);
          draftFeature.addBooleanProperty(PROPERTY_SELECTED, false);
          draftFeature.addStringProperty("visible", "true");
          featuresExperiences.add(draftFeature);
        }

      }

    }

    // The camera is positioned right away, independent of style loading.
    mapboxMap.setCameraPosition(new CameraPosition.Builder()

      .target(new LatLng(c.latitude, c.longitude))

      .zoom(cameraZoom).build()

    );
    // Everything below needs the loaded style, so it lives in this callback; the click listener is
    // registered last, after all layers exist.
    mapboxMap.setStyle("mapbox://styles/mapbox/streets-v11", new Style.OnStyleLoaded() {
      @Override
      public void onStyleLoaded(@NonNull Style style) {
        mapboxMap.getUiSettings().setCompassEnabled(false);
        mapboxMap.getUiSettings().setLogoEnabled(false);
        mapboxMap.getUiSettings().setAttributionEnabled(false);
        // Marker layers show a feature only when its "visible" property equals the string "true";
        // applyFeatureVisibility flips that value.
        Expression visibilityFilter =
          Expression.eq(Expression.get("visible"),
            Expression.literal("true"));
        Expression dummyFilter =
          Expression.neq(Expression.get("visible"),
            Expression.literal("true"));

        //initialize source with data
        sourceWineries = new GeoJsonSource(WINERY_GEOJSON_SOURCE_ID, FeatureCollection.fromFeatures(featuresWineries));

        style.addSource(sourceWineries);

        // Add the marker image to map
        style.addImage(WINERY_MARKER_IMAGE_ID,
          getContext().getDrawable(R.drawable.pin_winery));

        // Pin layer for wineries. Overlap is allowed so pins in dense areas are all drawn, and
        // icons are drawn at 0.4 scale and shifted upward.
        SymbolLayer markerWinery = new SymbolLayer(WINERY_MARKER_LAYER_ID, WINERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage(WINERY_MARKER_IMAGE_ID),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {0f, -9f}),
          PropertyFactory.iconSize( (float) 0.4)

        );
        markerWinery.withFilter(visibilityFilter);
        style.addLayer(markerWinery);

        // Callout layer on the same source. The image name comes from each feature's entity_key
        // property, so it shows the bitmap that GenerateViewIconTask registered under that key,
        // and the bottom anchor with a negative y offset lifts the bubble above the pin.
        SymbolLayer calloutWinery = new SymbolLayer(WINERY_CALLOUT_LAYER_ID, WINERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage("{entity_key}"),
          PropertyFactory.iconAnchor("bottom"),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {-2f, -28f})
        );
        // A feature shows a callout only while it is selected.
        calloutWinery.withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED),
          Expression.literal( true)));
        // Added after its marker layer, so callouts draw above the pins; categories added later
        // draw above earlier ones.
        style.addLayer(calloutWinery);
        //init the images hashmap
        generateViewIconTaskWineries = new GenerateViewIconTask((EntitiesMapFragment.this), featuresWineries).execute(featuresWineries);

        // The same sequence of source, pin image, marker layer, callout layer and icon task
        // repeats for breweries, distilleries, cheeseries and experiences. Only the ids, pin
        // drawable and feature list differ.
        sourceBreweries = new GeoJsonSource(BREWERY_GEOJSON_SOURCE_ID, FeatureCollection.fromFeatures(featuresBreweries));

        style.addSource(sourceBreweries);
        // Add the marker image to map
        style.addImage(BREWERY_MARKER_IMAGE_ID,
          getContext().getDrawable(R.drawable.pin_brewery));

        SymbolLayer markerBrewery = new SymbolLayer(BREWERY_MARKER_LAYER_ID, BREWERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage(BREWERY_MARKER_IMAGE_ID),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {0f, -9f}),
          PropertyFactory.iconSize( (float) 0.4)
        );
        markerBrewery.withFilter(visibilityFilter);
        style.addLayer(markerBrewery);

        SymbolLayer calloutBrewery = new SymbolLayer(BREWERY_CALLOUT_LAYER_ID, BREWERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage("{entity_key}"),
          PropertyFactory.iconAnchor("bottom"),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {-2f, -28f})
        );
        calloutBrewery.withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED),
          Expression.literal( true)));
        style.addLayer(calloutBrewery);

        generateViewIconTaskBreweries = new GenerateViewIconTask((EntitiesMapFragment.this), featuresBreweries).execute(featuresBreweries);

        sourceDistilleries = new GeoJsonSource(DISTILLERY_GEOJSON_SOURCE_ID, FeatureCollection.fromFeatures(featuresDistilleries));

        style.addSource(sourceDistilleries);
        // Add the marker image to map
        style.addImage(DISTILLERY_MARKER_IMAGE_ID,
          getContext().getDrawable(R.drawable.pin_distillery));

        SymbolLayer markerDistillery = new SymbolLayer(DISTILLERY_MARKER_LAYER_ID, DISTILLERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage(DISTILLERY_MARKER_IMAGE_ID),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {0f, -9f}),
          PropertyFactory.iconSize( (float) 0.4)
        );
        markerDistillery.withFilter(visibilityFilter);
        style.addLayer(markerDistillery);

        SymbolLayer calloutDistillery = new SymbolLayer(DISTILLERY_CALLOUT_LAYER_ID, DISTILLERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage("{entity_key}"),
          PropertyFactory.iconAnchor("bottom"),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {-2f, -28f})
        );
        calloutDistillery.withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED),
          Expression.literal( true)));
        style.addLayer(calloutDistillery);
        generateViewIconTaskDistilleries = new GenerateViewIconTask((EntitiesMapFragment.this), featuresDistilleries).execute(featuresDistilleries);

        sourceCheeseries = new GeoJsonSource(CHEESERY_GEOJSON_SOURCE_ID, FeatureCollection.fromFeatures(featuresCheeseries));

        style.addSource(sourceCheeseries);
        // Add the marker image to map
        style.addImage(CHEESERY_MARKER_IMAGE_ID,
          getContext().getDrawable(R.drawable.pin_cheesery));

        SymbolLayer markerCheesery = new SymbolLayer(CHEESERY_MARKER_LAYER_ID, CHEESERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage(CHEESERY_MARKER_IMAGE_ID),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {0f, -9f}),
          PropertyFactory.iconSize( (float) 0.4)
        );
        markerCheesery.withFilter(visibilityFilter);
        style.addLayer(markerCheesery);

        SymbolLayer calloutCheesery = new SymbolLayer(CHEESERY_CALLOUT_LAYER_ID, CHEESERY_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage("{entity_key}"),
          PropertyFactory.iconAnchor("bottom"),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {-2f, -28f})
        );
        calloutCheesery.withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED),
          Expression.literal( true)));
        style.addLayer(calloutCheesery);
        generateViewIconTaskCheeseries = new GenerateViewIconTask((EntitiesMapFragment.this), featuresCheeseries).execute(featuresCheeseries);

        sourceExperiences = new GeoJsonSource(EXPERIENCE_GEOJSON_SOURCE_ID, FeatureCollection.fromFeatures(featuresExperiences));

        style.addSource(sourceExperiences);
        // Add the marker image to map
        style.addImage(EXPERIENCE_MARKER_IMAGE_ID,
          getContext().getDrawable(R.drawable.pin_experience));

        SymbolLayer markerExperience = new SymbolLayer(EXPERIENCE_MARKER_LAYER_ID, EXPERIENCE_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage(EXPERIENCE_MARKER_IMAGE_ID),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {0f, -9f}),
          PropertyFactory.iconSize( (float) 0.4)
        );
        markerExperience.withFilter(visibilityFilter);
        style.addLayer(markerExperience);

        SymbolLayer calloutExperience = new SymbolLayer(EXPERIENCE_CALLOUT_LAYER_ID, EXPERIENCE_GEOJSON_SOURCE_ID).withProperties(
          PropertyFactory.iconImage("{entity_key}"),
          PropertyFactory.iconAnchor("bottom"),
          PropertyFactory.iconAllowOverlap(true),
          PropertyFactory.iconOffset(new Float[] {-2f, -28f})
        );
        calloutExperience.withFilter(Expression.eq(Expression.get(PROPERTY_SELECTED),
          Expression.literal( true)));
        style.addLayer(calloutExperience);

        generateViewIconTaskExperiences = new GenerateViewIconTask((EntitiesMapFragment.this), featuresExperiences).execute(featuresExperiences);

        // Activated with this style once all layers are in place.
        enableLocationComponent(style);
        // Registered only after every source exists, so taps made before the style loads are not
        // handled.
        mapboxMap.addOnMapClickListener(EntitiesMapFragment.this);



      }
    });
  }


  /**
   * Reapplies a filter result to the existing features. Each feature's "visible" property becomes
   * "true" if its key appears among the filtered entities of the same category and "false"
   * otherwise, and then the sources are refreshed.
   */
  public void applyFeatureVisibility(List<SensibleLocationsBase> filtered) {
    List<String> selectedWineries = new ArrayList<>();
    List<String> selectedBreweries = new ArrayList<>();
    List<String> selectedCheeseries = new ArrayList<>();
    List<String> selectedDistilleries = new ArrayList<>();
    List<String> selectedExperiences = new ArrayList<>();

    // Keys are grouped per category, so a winery key can only make a winery feature visible.
    // Entities matching no category are ignored.
    for(SensibleLocationsBase base: filtered) {
      if(base instanceof Wineries) {
        selectedWineries.add(base.getKey());
      } else if(base instanceof Breweries) {
        selectedBreweries.add(base.getKey());
      } else if(base instanceof Cheeseries) {
        selectedCheeseries.add(base.getKey());
      } else if(base instanceof Distilleries) {
        selectedDistilleries.add(base.getKey());
      } else if(base.isExperience()) {
        selectedExperiences.add(base.getKey());
      }
    }

    // Membership uses List.contains, which scans the category's key list for each feature; an
    // empty filtered list hides every marker.
    for(Feature f: featuresWineries) {
      if(!selectedWineries.contains(f.getStringProperty(PROPERTY_ENTITY_KEY))) {
        f.properties().addProperty("visible", "false");
      } else {
        f.properties().addProperty("visible", "true");
      }
    }

    for(Feature f: featuresBreweries) {
      if(!selectedBreweries.contains(f.getStringProperty(PROPERTY_ENTITY_KEY))) {
        f.properties().addProperty("visible", "false");
      } else {
        f.properties().addProperty("visible", "true");
      }
    }

    for(Feature f: featuresDistilleries) {
      if(!selectedDistilleries.contains(f.getStringProperty(PROPERTY_ENTITY_KEY))) {
        f.properties().addProperty("visible", "false");
      } else {
        f.properties().addProperty("visible", "true");
      }
    }

    for(Feature f: featuresCheeseries) {
      if(!selectedCheeseries.contains(f.getStringProperty(PROPERTY_ENTITY_KEY))) {
        f.properties().addProperty("visible", "false");
      } else {
        f.properties().addProperty("visible", "true");
      }
    }

    for(Feature f: featuresExperiences) {
      if(!selectedExperiences.contains(f.getStringProperty(PROPERTY_ENTITY_KEY))) {
        f.properties().addProperty("visible", "false");
      } else {
        f.properties().addProperty("visible", "true");
      }
    }


    // Hidden features stay in the lists and sources; only the marker layers' filter removes them
    // from view.
    updateSources();
  }



}
