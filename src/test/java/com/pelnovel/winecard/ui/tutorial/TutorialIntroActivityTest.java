/*
 * Moves tut_3 to the front on the server, starts the app until the tutorial, and walks its three
 * pages with synthetic swipes. On each page it checks the title, subtitle, picture, skip button
 * and background fade. It then checks that skip opens the main screen, marks the tutorial done,
 * and that a later launch skips the tutorial.
 */
package com.pelnovel.winecard.ui.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.taptwo.android.widget.ViewFlow;

import stubserver.CatalogStore;

public class TutorialIntroActivityTest extends AppTestBase {

    /**
     * These are in the expected page order once tut_3's sequence order is set to 0.
     */
    private static final String[] TITLES = {"Experiences and events", "Welcome to the Finger Lakes", "One card, many discounts"};
    private static final String[] SUBTITLES = {"Boat tours, hikes and the season's events, all in one place.",
            "Wineries, breweries, distilleries and cheeseries around the lakes, on a list and a map.",
            "Show your card at each place to redeem its discounts: some once, some on every visit."};

    /** A finger dragged from right to left over more than one page width. */
    private static void swipeToNextPage(ViewFlow flow) {
        int w = flow.getWidth();
        // For a width of 1000 this gives down at 900, moves to 800, 200 and -500, and up at -500:
        // a drag of 1400 px.
        float[] xs = {0.9f * w, 0.8f * w, 0.2f * w, -0.5f * w};
        long t = SystemClock.uptimeMillis();
        // Runs xs.length + 1 = 5 times; the last pass is the UP event and reuses the last x
        // through Math.min.
        for (int i = 0; i <= xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            flow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50L * i, action, xs[Math.min(i, xs.length - 1)], 100, 0));
        }
        // Lets the page scroll settle before the caller reads the selected position.
        idle(300);
    }

    private static float backgroundAlpha(TutorialIntroActivity tutorial, int page) {
        // Ids tutorialBackground0, tutorialBackground1 and so on are looked up by name, so the
        // page can be given as an int.
        return tutorial.findViewById(tutorial.getResources().getIdentifier("tutorialBackground" + page, "id",
                tutorial.getPackageName())).getAlpha();
    }

    @Test
    public void pagesFollowTheCatalogsTutorialsAndSkipOpensTheMainScreen() {
        CatalogStore.put(CatalogStore.get("tut_3").replace("\"sequence_order\":3", "\"sequence_order\":0"));
        TutorialIntroActivity tutorial = startAppUntil(TutorialIntroActivity.class);
        ViewFlow flow = tutorial.viewFlow;
        // The swipe distances come from the flow's width, which is 0 until layout.
        runUntil("the pages laid out", 10_000, () -> flow.getWidth() > 0);
        assertEquals(3, flow.getAdapter().getCount());
        View skip = tutorial.findViewById(R.id.skipButton);
        for (int page = 0; page < 3; page++) {
            View shown = flow.getSelectedView();
            assertEquals(TITLES[page], ((TextView) shown.findViewById(R.id.tutorialTitleTextView)).getText().toString());
            assertEquals(SUBTITLES[page], ((TextView) shown.findViewById(R.id.tutorialSubtitleTextView)).getText().toString());
            runUntil("the picture of page " + page, 10_000,
                    () -> shown.findViewById(R.id.tutorialCircleWhiteImageView).getVisibility() == View.VISIBLE);
            // Skip is shown only on the last page.
            assertEquals(page == 2 ? View.VISIBLE : View.INVISIBLE, skip.getVisibility());
            if (page < 2) {
                swipeToNextPage(flow);
                assertEquals(page + 1, flow.getSelectedItemPosition());
                // The fade moves toward the new page, so its background becomes more opaque than
                // the previous one.
                assertTrue(backgroundAlpha(tutorial, page + 1) > backgroundAlpha(tutorial, page));
            }
        }
        skip.performClick();
        assertEquals(BottomNavigationActivity.class.getName(), nextStartedActivity(10_000).getComponent().getClassName());
        runUntil("the tutorial marked done", 10_000,
                () -> !AppController.getInstance().getSharedPreferences().getBoolean("tutorialActiveKey", true));
        // Once the tutorial is marked done, a new launch goes straight to the main screen.
        launchApp();
        assertEquals(BottomNavigationActivity.class.getName(), nextStartedActivity(30_000).getComponent().getClassName());
    }
}
