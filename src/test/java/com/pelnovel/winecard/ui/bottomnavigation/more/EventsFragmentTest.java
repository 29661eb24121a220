/*
 * Drives the events tab on the main screen and checks its three lists, its section buttons and the
 * page an event opens. The catalog first gets a copied business event so that both business
 * columns fill. The tab is then checked as it loads pictures, presses the section button that
 * matches the scroll position and scrolls to a section when its button is touched. Last, tapping a
 * trail event opens it as a web page with its title in the toolbar. The local scroll helper
 * notifies scroll listeners directly instead of waiting for a real drawing pass.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubserver.CatalogStore;

public class EventsFragmentTest extends AppTestBase {

    /**
     * Casts the view found by id to TextView, so a missing id or a non-text view fails the test
     * with an exception rather than an assertion.
     */
    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void eventsTabShowsTheThreeSectionsFollowsTheScrollAndOpensAnEventPage() {
        // a second business event: business cards fill the left, then the right column
        CatalogStore.put(CatalogStore.get("eve_4").replace("eve_4", "eve_5"));
        // The copy is stored before the app starts, so the events tab is built from a catalog
        // holding both eve_4 and eve_5.
        BottomNavigationActivity main = startAtMainScreen();
        main.findViewById(R.id.navigation_events).performClick();
        idle(300);

        ViewGroup own = main.findViewById(R.id.ownEventsLinearLayout);
        ViewGroup trail = main.findViewById(R.id.wineTrailEventsLinearLayout);
        assertEquals(2, own.getChildCount());
        assertEquals(1, trail.getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.businessEventLeftColumn)).getChildCount());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.businessEventRightColumn)).getChildCount());
        // The two own-event cards are not assumed to be in a fixed order; the card titled Harvest
        // Festival is picked whichever slot it holds.
        View harvest = text(own.getChildAt(0), R.id.ownEventTitleTextView).equals("Harvest Festival")
                ? own.getChildAt(0) : own.getChildAt(1);
        assertEquals("Grape stomping, live music and new releases from every winery on the card.",
                text(harvest, R.id.ownEventDescriptionTextView));
        View trailCard = trail.getChildAt(0);
        assertEquals("Spring wine trail weekend", text(trailCard, R.id.winetrailEventTitleTextView));
        assertEquals("Visit the trail's wineries; each pours a wine with a small plate.",
                text(trailCard, R.id.winetrailEventDescriptionTextView));
        // With two business events the first goes to the left column and the second to the right;
        // both carry the same title since eve_5 copies eve_4's record with only its key replaced.
        View business = ((ViewGroup) main.findViewById(R.id.businessEventRightColumn)).getChildAt(0);
        assertEquals("Live music at Two Lakes Brewing", text(business, R.id.eventTitleTextView));
        // Checking for an intrinsic width of 480 waits for the served picture itself, not merely
        // for any drawable to be set.
        ImageView picture = harvest.findViewById(R.id.ownImageView);
        ImageView businessPicture = business.findViewById(R.id.businessImageView);
        // the event pictures (480 x 320) come from the media server
        runUntil("the event pictures", 10_000, () -> picture.getDrawable() != null
                && picture.getDrawable().getIntrinsicWidth() == 480 && businessPicture.getDrawable() != null);

        Button ownButton = main.findViewById(R.id.ownEventNavButton);
        Button trailButton = main.findViewById(R.id.wineTrailsEventsNavButton);
        Button businessButton = main.findViewById(R.id.businessEventsNavButton);
        ScrollView events = main.findViewById(R.id.eventsScrollView);
        // At the top of the list the own-events button is pressed; 100_000 is past the content,
        // and ScrollView.scrollTo clamps it to the bottom, where the business section lies.
        assertTrue(ownButton.isPressed());
        scroll(events, 100_000);
        assertTrue(businessButton.isPressed());
        assertFalse(ownButton.isPressed());
        long now = SystemClock.uptimeMillis();
        // Only an ACTION_DOWN is sent, with no ACTION_UP, so the jump to the wine trail section
        // happens on touch-down, not on a click.
        trailButton.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The scroll lands exactly on the section container's top edge, and that section's button
        // becomes the pressed one.
        assertEquals(main.findViewById(R.id.wineTrailEventsContainer).getTop(), events.getScrollY());
        assertTrue(trailButton.isPressed());
        assertFalse(businessButton.isPressed());
        scroll(events, 0);
        assertTrue(ownButton.isPressed());
        assertFalse(trailButton.isPressed());

        // The trail card's page URL ends with its event key, eve_3, and the toolbar shows the
        // event's title.
        trailCard.performClick();
        idle(300);
        assertEquals("https://www.app-site.example/events/eve_3", shownWebPage(main));
        assertEquals("Spring wine trail weekend", ((TextView) main.findViewById(R.id.action_toolbar_title)).getText());
    }

    /** Scrolls as a fling does; the next drawing pass tells the scroll listeners. */
    private static void scroll(ScrollView view, int y) {
        view.scrollTo(0, y);
        // dispatchOnScrollChanged is not public API, so it is called by reflection; it runs the
        // registered OnScrollChangedListener callbacks at once.
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
        idle(100);
    }
}
