/*
 * Checks that catalog changes made on the stub server while the app is stopped reach the running
 * app when it resumes. The test brings the app to its main screen and then stops that screen. It
 * edits records in `CatalogStore` and restarts the screen. It then waits until `AppController`'s
 * catalog shows the edits and the membership tab has been rebuilt. A second quick stop-and-resume
 * at the end confirms that the refresh does not run again right away.
 */
package com.pelnovel.winecard.connections.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.HashSet;

import stubserver.CatalogStore;

public class CatalogUpdateTaskTest extends AppTestBase {

    @Test
    public void catalogChangeReachesTheRunningAppWhenItComesBack() {
        // With the tutorial off, the activity started after launch is the main screen, which the
        // cast below relies on.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tutorialActiveKey", false).commit();
        launchApp();
        // Waits up to 30 seconds for the activity the splash screen starts, then drives it through
        // its lifecycle.
        ActivityController<Activity> controller = launch(nextStartedActivity(30_000));
        BottomNavigationActivity main = (BottomNavigationActivity) controller.get();
        // The current tab instance is kept so that a rebuild can be detected later by identity,
        // since the tag stays the same.
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("MembershipFragment");
        TextView progress = main.findViewById(R.id.progressMessage);

        // The catalog is edited only while the screen is stopped, so the change can only be picked
        // up on the way back.
        controller.pause().stop();
        CatalogStore.put(CatalogStore.get("wnr_1").replace("Lakeview Ridge Winery", "Lakeview Ridge Estate"));
        CatalogStore.remove("wnr_2");
        // a second root area with one of the two activities: the activity index keeps both areas'
        CatalogStore.put(CatalogStore.get("roa_1").replaceFirst("\"activity_keys\":\\[[^]]*]", "\"activity_keys\":[\"bto_1\"]"));
        // `roa_2` is cloned from the already edited `roa_1`, so its one activity key `bto_1`
        // becomes `hik_1`.
        CatalogStore.put(CatalogStore.get("roa_1").replace("roa_1", "roa_2").replaceFirst("\"destination_keys\":\\[[^]]*]", "\"destination_keys\":[]")
                .replace("bto_1", "hik_1"));
        controller.restart().resume();
        // The progress message must already show on resume, before the refresh has finished.
        assertEquals(main.getString(R.string.updating_content_please_wait), progress.getText().toString());
        runUntil("the changed place in the app", 15_000, () ->
                "Lakeview Ridge Estate".equals(AppController.getInstance().catalog.getWineries().get("wnr_1").getName()));
        assertNull(AppController.getInstance().catalog.getWineries().get("wnr_2"));
        assertEquals(new HashSet<>(Arrays.asList("bto_1", "hik_1")), AppController.getInstance().catalog.getActivitiesByKeys().keySet());
        // The third argument 0 compares the two root-element values as numbers with no tolerance.
        assertEquals(AppController.getInstance().catalogList.getSummary().getRootElements(),
                AppController.getInstance().catalog.getSummary().getRootElements(), 0);
        runUntil("the tab rebuilt", 5_000, () -> main.getSupportFragmentManager().findFragmentByTag("MembershipFragment") != tab);
        runUntil("the progress message hidden", 5_000, () -> progress.getText().length() == 0);

        // at most once every two minutes
        controller.pause().stop().restart().resume();
        // An empty message shows that this immediate second resume started no refresh.
        assertEquals("", progress.getText().toString());
    }
}
