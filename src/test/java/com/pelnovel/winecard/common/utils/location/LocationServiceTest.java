/*
 * Checks that the location service is started only after a logged-in member is granted fine
 * location. It then feeds simulated GPS fixes through Robolectric's location-manager shadow and
 * asserts the service's static state: the root area this session is inside, the entity keys within
 * reach now, and whether the membership page view was rebuilt. Each fix first advances the main
 * looper two seconds, so successive fixes are spaced by the service's request interval.
 */
package com.pelnovel.winecard.common.utils.location;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class LocationServiceTest extends AppTestBase {

    /** A GPS fix, 2 s after the last (the service asks for one every 2 s). */
    private static void fix(double latitude, double longitude) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        // The fix carries both the wall-clock time and the elapsed-realtime stamp of the current
        // moment.
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Idling 200 ms lets the posted location callbacks run before the caller reads the
        // service's state.
        idle(200);
    }

    @Test
    public void fixesNearAPlaceRefreshTheMembersMainScreenOnceLocationIsGranted() {
        BottomNavigationActivity main = startAtMainScreen();
        assertArrayEquals(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
        // Before login and before the grant, the permission has been asked for but no service has
        // been started.
        assertNull(shadowOf(app()).getNextStartedService());

        logInMember();
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is delivered by calling the result callback directly with request code 100.
        main.onRequestPermissionsResult(100, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(LocationService.class.getName(), started.getComponent().getClassName());
        // The shadow only records the started intent, so the service is built and started here
        // from that same intent.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);

        View membershipPage = main.getSupportFragmentManager().findFragmentByTag("MembershipFragment").getView();
        // One degree of latitude is about 111 km, so 0.0009 degrees is about 100 m, close enough
        // to count as being at wnr_1.
        fix(42.5512 + 0.0009, -76.8803); // 100 m north of wnr_1
        assertEquals("roa_1", LocationService.getInsideARootAreaInThisAppSession().getKey());
        assertEquals(Collections.singletonList("wnr_1"), LocationService.getInOneOfTheseEntityKeysNow());
        // A different view object means the membership fragment rebuilt its page after the member
        // arrived at the place.
        assertNotSame(membershipPage, main.getSupportFragmentManager().findFragmentByTag("MembershipFragment").getView());

        // 0.0027 degrees is about 300 m: out of reach of wnr_1, yet the root area is still set.
        fix(42.5512 + 0.0027, -76.8803); // 300 m away
        assertEquals(Collections.emptyList(), LocationService.getInOneOfTheseEntityKeysNow());
        fix(40.7128, -74.0060); // outside the root area
        assertNull(LocationService.getInsideARootAreaInThisAppSession());
    }
}
