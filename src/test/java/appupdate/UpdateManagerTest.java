/*
 * Checks that opening the main screen with location already granted leads within a second to the
 * notification permission request. It also checks that, with no app store, the main screen keeps
 * running with its membership tab.
 */
package appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;

public class UpdateManagerTest extends AppTestBase {

    @Test
    public void mainScreenChecksForAnUpdateAndAsksToNotifyWithoutStopping() {
        // Location is granted beforehand, so the request that follows is expected to name
        // notifications alone.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        BottomNavigationActivity main = startAtMainScreen();
        idle(1_000);
        // Robolectric records a permission request as an activity started for result, with the
        // names under EXTRA_REQUEST_PERMISSIONS_NAMES.
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS}, shadowOf(main).getNextStartedActivityForResult()
                .intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        // no store here: no update is offered, and the main screen goes on
        assertFalse(main.isFinishing());
        // The membership tab's fragment shows that the main screen finished setting up.
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("MembershipFragment"));
    }
}
