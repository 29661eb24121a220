/*
 * Runs as an Android service that listens to GPS fixes and tracks which root area the device is
 * in, and which catalog entities are within 150 m. onStartCommand checks the fine-location
 * permission, loads one projected bounding box per root area, then subscribes to updates. Each fix
 * reaches onLocationChanged, where it is dropped if its accuracy is worse than 100 m, matched
 * against those boxes, and used to rebuild the list of nearby entity keys. Most state is static,
 * so other code reads it through the static getters, and onCreate resets it. A change in the
 * nearby set refreshes the bottom navigation for an active, unblocked member while the app is in
 * the foreground.
 */
package com.pelnovel.winecard.common.utils.location;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import app.config.AppConfig;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.Maps;
import com.pelnovel.winecard.common.datamodel.catalog.RootAreas;
import com.pelnovel.winecard.common.datamodel.catalog.SensiblePoint;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class LocationService extends Service implements LocationListener,
		SharedPreferences.OnSharedPreferenceChangeListener,
		GpsStatus.Listener {

	/**
	 * Stays at the unknown value until checkPermissionAndStartListening first runs; after that it
	 * holds the result of the latest check.
	 */
	private static int permissionToAccessLocation = AppConfig.kPermissionToAccessLocationUnknown;
	public static Location myLastLocation;
	public static LocationManager locationManager;
	public static GnssStatus.Callback mGnssStatusCallback;
	private GpsStatus mStatus;
	public static int locationManagerState; // 0 = off, 1 = on
	private final IBinder mBinder = new LocationBinder();
	private final Random mGenerator = new Random();
	private List<String> sensiblePointsTouchedKeyHistory;
	private static Map<String, SensiblePoint> sensibleLocationsForCurItinerary;
	private static ArrayList<String> inOneOfTheseEntitiesKeysNow;
	private static ArrayList<String> inOneOfTheseEntitiesKeysImmediatelyBefore;
	/**
	 * Caches the last matched root area so the next fix can test that one box first instead of
	 * scanning all of them.
	 */
	private static RootAreas insideARootAreaInThisAppSession;

	/**
	 * Keyed by root-area key and filled by loadSensibleAreaBound; because it is static, it is
	 * shared across service instances.
	 */
	private static Map<String, RootAreaBounds> rootAreasBounds = new HashMap<String, RootAreaBounds>();

	/**
	 * Returns true when the location is inside any root-area box and caches the matched area. If
	 * the cached area no longer contains the fix, the cache is cleared and every box is rescanned.
	 * The first match wins, and HashMap iteration order decides which box that is when boxes
	 * overlap. With an empty map the result is false.
	 */
	boolean insideARootAreaBoundary(Location location1) {
		synchronized (this) {
			if ( insideARootAreaInThisAppSession != null) {
				RootAreaBounds lastkRootAreasBounds = rootAreasBounds.get(insideARootAreaInThisAppSession.getKey());
				if (lastkRootAreasBounds.containsLocation(location1))
					return true;
				else
					insideARootAreaInThisAppSession = null;
			}

			// let's scan and see if we are inside a Root Area
			boolean     curContainLocation = false;
			for (RootAreaBounds curRootAreasBounds : rootAreasBounds.values()) {
				curContainLocation = curRootAreasBounds.containsLocation(location1);
				if (curContainLocation) {
					// loadCatalogDump rebuilds the catalog's structures and never leaves it null.
					if (AppController.getInstance().catalog == null) {
						FirebaseCrashlytics.getInstance().log("catalog was null in root area scan! Re-creating catalog from full dump, not good!");
						AppController.getInstance().loadCatalogDump();
					}
					// The catalog lookup can yield null while the method still returns true, so
					// onLocationChanged also checks that this cache is non-null.
					insideARootAreaInThisAppSession = AppController.getInstance().catalog.getRootAreas().get(curRootAreasBounds.getRootAreaKey());
				    break;
				}
			}

			return curContainLocation;
		}
	}
	/**
	 * Gives the minimum over all boxes of RootAreaBounds.distanceFromBounds, or Double.MAX_VALUE
	 * when no bounds are loaded.
	 */
	public static double distanceFromNearestRootArea(Location location1) {
		double retValue = Double.MAX_VALUE;
		for (RootAreaBounds curRootAreasBounds : rootAreasBounds.values()) {
			retValue = Math.min(retValue, curRootAreasBounds.distanceFromBounds(location1));
		}
		return retValue;
	}
	/**
	 * Returns true if the point's key has never been seen. Otherwise it scans history entries
	 * before the first occurrence of the key (indexOf) for an itinerary point more than 50 away.
	 * Null entries and keys missing from the itinerary map are skipped. Example: history [A,B,C]
	 * and point C checks A and B; if B is 80 away, the result is true.
	 */
	private boolean anotherDistantPointTouchedInBetween(SensiblePoint sensiblePoint) {
		synchronized (this) {
			// Have we touched this point before?
			int indexPathSeenPreviously = sensiblePointsTouchedKeyHistory.indexOf(sensiblePoint.getKey());
			if (indexPathSeenPreviously == -1)
				return true;
			else {
				// we check all the way from the beginning up to the previous occurrence of this point
				boolean anotherPathPointVisitedInBeween = false;
				for (int i = 0; i < indexPathSeenPreviously; i++) {
					String test = sensiblePointsTouchedKeyHistory.get(i);
					if (test != null) {
						SensiblePoint fromCurItinerary = sensibleLocationsForCurItinerary.get(test);
						if (fromCurItinerary != null) {
							// TODO: make the distance configurable
							if (sensiblePoint.getLocation2d().distanceTo(fromCurItinerary.getLocation2d()) > 50) {
								anotherPathPointVisitedInBeween = true;
								break;
							}
						}
					}
				}
				return anotherPathPointVisitedInBeween;
			}
		}
	}

	@Override
	public void onCreate() {

		// Every field set here is static, so creating the service wipes the state seen by the
		// static getters.
		locationManagerState = 0;

		sensibleLocationsForCurItinerary = new HashMap<String, SensiblePoint>();
		myLastLocation = null;
		sensiblePointsTouchedKeyHistory = new ArrayList<String>();
		inOneOfTheseEntitiesKeysNow = new ArrayList<String>();
		inOneOfTheseEntitiesKeysImmediatelyBefore = new ArrayList<String>();

	}

	@Override
	public void onDestroy() {

		locationManagerState = 0;
		if (locationManager != null) {
			// Unsubscribes this listener before the manager reference is dropped, so no fix
			// arrives after destruction.
			locationManager.removeUpdates(this);
			locationManager = null;
		}
		stopSelf();

		super.onDestroy();

	}

	public class LocationBinder extends Binder {

	}

	@Override
	public IBinder onBind(Intent intent) {

		return mBinder;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		checkPermissionAndStartListening();
		// means that the service will not be automatically restarted
		return Service.START_NOT_STICKY;

	}

	public void checkPermissionAndStartListening() {
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Runs on every start, so a permission granted later is picked up on the next start
		// command.
		boolean	permissionGranted = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
				== PackageManager.PERMISSION_GRANTED;

		if (permissionGranted) {
			permissionToAccessLocation = AppConfig.kPermissionToAccessLocationGranted;
		} else {
			permissionToAccessLocation = AppConfig.kPermissionToAccessLocationNotGranted;
		}

		// The permission state is recorded before this early return, so a denial is still visible
		// through getPermissionToAccessLocation.
		if (!permissionGranted)
			return;

		// An empty callback that overrides no method; it is kept in a field so
		// stopProcessingUserLocation can unregister the same instance.
		mGnssStatusCallback = new GnssStatus.Callback() {
		};

		// Bounds are loaded before updates are requested, so the first fix already has boxes to
		// test against.
		loadSensibleAreaBound();
		locationManager.registerGnssStatusCallback(mGnssStatusCallback);

		// Asks for GPS fixes at most every 2000 ms and only after the device has moved at least 5
		// m.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, this);
	}


	@Override
	@SuppressLint("MissingPermission")
	public void onLocationChanged(Location location) {

		// The fix is stored before the accuracy filter, so getLocation and myLastLocation can
		// return a fix that was rejected below.
		LocationService.myLastLocation = location;
		if (this.myLastLocation.hasAccuracy()) {
			double accuracy = this.myLastLocation.getAccuracy();
			// Location accuracy is in meters; a fix with no accuracy value passes through.
			if (accuracy > 100) {
				return;
			}
		}
		boolean insideARootAreaBoundary = insideARootAreaBoundary(this.myLastLocation);
		if ( !insideARootAreaBoundary ) {
			// Both lists are emptied outside every root area. On re-entry, any entity in range
			// then differs from the empty before-list and triggers a refresh.
			inOneOfTheseEntitiesKeysImmediatelyBefore.clear();
			inOneOfTheseEntitiesKeysNow.clear();
			return;
		}

			if ((insideARootAreaBoundary == true) && (insideARootAreaInThisAppSession != null)
					&& (insideARootAreaInThisAppSession.getKey() != null)) {

				List<SensibleLocationsBase> allEntitiesInThisRootArea = null;
				Catalog catalog = AppController.getInstance().catalog;
				if (catalog == null) {
					FirebaseCrashlytics.getInstance().log("catalog was null #2! Re-creating catalog from full dump, not good!");
					AppController.getInstance().loadCatalogDump();

					AppController.getInstance().catalog.createMissingStructures();
					AppController.getInstance().catalog.loadOrderedArrays();
					AppController.getInstance().catalog.loadDictionaries();
					AppController.getInstance().catalog.regenerateSensibleLocations();

					catalog = AppController.getInstance().catalog;
				}

				if (catalog != null) {
					allEntitiesInThisRootArea = catalog.getEntitiesByRootAreaArrays().get(insideARootAreaInThisAppSession.getKey());
					// The list is rebuilt from scratch on each accepted fix; it is not an
					// accumulation.
					inOneOfTheseEntitiesKeysNow.clear();


					if (allEntitiesInThisRootArea == null) {
						FirebaseCrashlytics.getInstance().log("allEntitiesInThisRootArea was null! Loading ordered Arrays and Dictionaries, not good!");
						AppController.getInstance().catalog.createMissingStructures();
						AppController.getInstance().catalog.loadOrderedArrays();
						AppController.getInstance().catalog.loadDictionaries();
						AppController.getInstance().catalog.regenerateSensibleLocations();

						allEntitiesInThisRootArea = catalog.getEntitiesByRootAreaArrays().get(insideARootAreaInThisAppSession.getKey());
					}
					if (allEntitiesInThisRootArea != null) {
						for(SensibleLocationsBase curEntity : allEntitiesInThisRootArea) {
							curEntity.updateDistanceFromCurrentLocationMiles(this.myLastLocation);
							// Distances are kept in miles, so the 150 m limit is scaled by
							// kMetersToMiles before the comparison.
							if (curEntity.getDistanceFromCurrentLocationMiles() < AppConfig.kMetersToMiles * 150) {// within 150 m
								inOneOfTheseEntitiesKeysNow.add(curEntity.getKey());
							}
						}
					} else {
						FirebaseCrashlytics.getInstance().log("allEntitiesInThisRootArea is still null after all this!");
					}
					// Only an active, unblocked member gets the comparison; for anyone else the
					// before-list is never updated here.
					if ( MembershipManager.getSharedMembership().isMembershipActive() && (MembershipManager.getSharedMembership().getMember() != null) && !MembershipManager.getSharedMembership().getMember().isBlocked() ) {
						// let's check if those we are in now are different from those we were in before
						HashSet<String> inOneOfTheseEntitiesKeysImmediatelyBeforeAsHashSet = new HashSet<String>(inOneOfTheseEntitiesKeysImmediatelyBefore);
						HashSet<String> inOneOfTheseEntitiesKeysNowAsHashSet = new HashSet<String>(inOneOfTheseEntitiesKeysNow);
						if ( !inOneOfTheseEntitiesKeysNowAsHashSet.equals(inOneOfTheseEntitiesKeysImmediatelyBeforeAsHashSet) ) {
							// The before-list is updated even when the app is in the background,
							// so a change that happens then does not trigger a later refresh by
							// itself.
							inOneOfTheseEntitiesKeysImmediatelyBefore.clear();
							inOneOfTheseEntitiesKeysImmediatelyBefore.addAll(inOneOfTheseEntitiesKeysNow);
							if (AppController.getInstance().getAppLifecycleCallback().isAppInForeground()) {
								AppController.getInstance().refreshBottomNavigation();
							}
						}
					}
				} else {
					FirebaseCrashlytics.getInstance().log("catalog is still null after re-deserialized from full dump!");
				}
			}
	}

	/**
	 * Expects AppController's catalog to be loaded. Root areas without a key or a map key are
	 * skipped, and a repeated call overwrites entries by key.
	 */
	private void loadSensibleAreaBound() {
		for (RootAreas curRootArea : AppController.getInstance().catalog.getRootAreas().values()) {

			String uid = curRootArea.getKey();
			String mapId = curRootArea.getMapKey();
			if ((uid != null) && (mapId != null)) {
				Maps maps = AppController.getInstance().catalog.getMaps().get(mapId);
				RootAreaBounds curRootAreaBounds = new RootAreaBounds(uid, maps);
				rootAreasBounds.put(uid, curRootAreaBounds);
			}
		}

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {

	}

	/**
	 * Reads the static last fix; it is null after onCreate until the first update arrives.
	 */
	public Location getLocation() {

		return this.myLastLocation;

	}

	public static int getPermissionToAccessLocation() {
		return permissionToAccessLocation;
	}




	@Override
	public void onGpsStatusChanged(int event) {

		// we do NOT start up listening unless we already have permission ...
		boolean permissionGranted = (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION))
				== PackageManager.PERMISSION_GRANTED;
		// Matches the comment above: without the permission, nothing is started or updated.
		if (!permissionGranted)
			return;

		if (locationManager != null) {

			// Passing the previous status object lets the manager refill it rather than allocate a
			// new one.
			mStatus = locationManager.getGpsStatus(mStatus);
			switch (event) {

				case GpsStatus.GPS_EVENT_STARTED:

					locationManagerState = 1;
					break;

				case GpsStatus.GPS_EVENT_STOPPED:
 					locationManagerState = 0;
					break;

			}

		} else {    // not listening at the moment, so start again

			// A null manager means listening was never started or was torn down by onDestroy, so
			// this tries to start it again.
			checkPermissionAndStartListening();

		}

	}

	/**
	 * Fetches the manager again and removes updates and the GNSS callback, but leaves the static
	 * manager non-null, so onGpsStatusChanged will not restart listening afterwards.
	 */
	public void stopProcessingUserLocation() {

		locationManagerState = 0;
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		locationManager.removeUpdates(LocationService.this);
		locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
	}

	@Override
	public void onProviderDisabled(String arg0) {

		locationManagerState = 0;

	}

	@Override
	public void onProviderEnabled(String arg0) {

		locationManagerState = 1;

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	public static void setLocationManagerState(int locationManagerState) {
		LocationService.locationManagerState = locationManagerState;
	}

	public static Map<String, SensiblePoint> getSensibleLocationsForCurItinerary() {
		return sensibleLocationsForCurItinerary;
	}

	/**
	 * Replaces the list reference; onLocationChanged then clears and fills whatever list was set
	 * here.
	 */
	public static void setInOneOfTheseEntityKeysNow(ArrayList<String> inOneOfTheseEntitiesKeysNow) {
		LocationService.inOneOfTheseEntitiesKeysNow = inOneOfTheseEntitiesKeysNow;
	}

	/**
	 * Returns the live list, not a copy, so callers see it change on each fix.
	 */
	public static ArrayList<String> getInOneOfTheseEntityKeysNow() {
		return inOneOfTheseEntitiesKeysNow;
	}

	public static void setInOneOfTheseEntitiesKeysImmediatelyBefore(ArrayList<String> inOneOfTheseEntitiesKeysImmediatelyBefore) {
		LocationService.inOneOfTheseEntitiesKeysImmediatelyBefore = inOneOfTheseEntitiesKeysImmediatelyBefore;
	}

	public static ArrayList<String> getInOneOfTheseEntitiesKeysImmediatelyBefore() {
		return inOneOfTheseEntitiesKeysImmediatelyBefore;
	}

	public static RootAreas getInsideARootAreaInThisAppSession() {
		return insideARootAreaInThisAppSession;
	}


}
