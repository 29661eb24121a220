/*
 * Walks from the main screen's More tab to Settings, turns the tutorial switch on, and checks that
 * the choice is saved and that the next launch opens the tutorial. Robolectric only records the
 * activities the app starts, so each one is taken from those records and launched through
 * AppTestBase.
 */
package com.pelnovel.winecard.common.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.tutorial.TutorialIntroActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SettingsActivityTest extends AppTestBase {

    /**
     * Waits up to 30 s for each start. Intents with no component, or whose class does not end in
     * "Activity", are skipped, and the first one left must be the given type.
     */
    private static Intent startedActivity(Class<?> type) {
        Intent intent;
        do {
            intent = nextStartedActivity(30_000);
        } while (intent.getComponent() == null || !intent.getComponent().getClassName().endsWith("Activity"));
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void moreTabSettingsShowTheTutorialSwitchAndKeepIt() {
        BottomNavigationActivity main = startAtMainScreen();
        main.findViewById(R.id.navigation_more).performClick();
        idle(300);
        ListView more = main.findViewById(android.R.id.list);
        // The Settings row is clicked on a view the adapter builds for it, so the row need not be
        // laid out in the list.
        for (int i = 0; i < more.getAdapter().getCount(); i++) {
            View row = more.getAdapter().getView(i, null, more);
            if ("Settings".contentEquals(((TextView) row.findViewById(R.id.name_label)).getText())) {
                row.performClick();
            }
        }
        // The click only records the intent, and launch builds and shows the settings screen from
        // it.
        ActivityController<SettingsActivity> settings = launch(startedActivity(SettingsActivity.class));
        idle(300);
        RecyclerView preferences = settings.get().findViewById(androidx.preference.R.id.recycler_view);
        // The tutorial row is taken to be the second row of the settings list.
        View tutorialRow = preferences.getChildAt(1);
        assertEquals("Show tutorial", ((TextView) tutorialRow.findViewById(android.R.id.title)).getText().toString());
        Switch tutorial = tutorialRow.findViewById(R.id.custom_switch_item);
        // startAtMainScreen stored tutorialActiveKey as false, so the switch starts off.
        assertFalse(tutorial.isChecked());

        tutorialRow.performClick();
        idle(300);
        assertTrue(tutorial.isChecked());
        settings.pause().stop().destroy();
        // This is read after the settings screen is destroyed, so the value must already be in the
        // app's shared preferences.
        assertTrue(AppController.getInstance().getSharedPreferences().getBoolean("tutorialActiveKey", false));
        // the next start shows the tutorial again
        launchApp();
        // Fails unless the first activity started after this launch is the tutorial.
        startedActivity(TutorialIntroActivity.class);
    }
}
