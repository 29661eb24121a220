/*
 * Exercises the main screen's bottom navigation. Each tab and the central button swap the fragment
 * in the page container, and the open tab is restored after the activity is recreated. Back
 * navigation, from the toolbar or the system key, pops the page stack until the activity finishes.
 * After each recreate the new activity is fetched from the app controller, because the old
 * reference then belongs to a destroyed instance.
 */
package com.pelnovel.winecard.ui.bottomnavigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.experiences.ExperiencesTableFragment;
import com.pelnovel.winecard.ui.bottomnavigation.membership.MembershipFragment;
import com.pelnovel.winecard.ui.bottomnavigation.more.EventsFragment;
import com.pelnovel.winecard.ui.bottomnavigation.more.FaqsListFragment;
import com.pelnovel.winecard.ui.bottomnavigation.more.MorePagesListFragment;
import com.pelnovel.winecard.ui.bottomnavigation.offers.OffersMapListFragment;

import org.junit.Test;

public class BottomNavigationActivityTest extends AppTestBase {

    private static Fragment page(BottomNavigationActivity a) {
        // Whatever fragment currently fills the page container, or null if none does.
        return a.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }

    private static void tap(BottomNavigationActivity a, int id) {
        a.findViewById(id).performClick();
        // Idling 300 ms lets the fragment transaction started by the click commit before the
        // caller inspects the page.
        idle(300);
    }

    @Test
    public void tabsAndCentralButtonOpenTheirPagesAndTheOpenTabSurvivesRecreation() {
        BottomNavigationActivity a = startAtMainScreen();
        idle(300);
        assertTrue(page(a) instanceof MembershipFragment);
        // The central button is selected while the membership page shows and unselected on any
        // tab.
        assertTrue(a.getCentralButton().isSelected());

        tap(a, R.id.navigation_offers);
        assertTrue(page(a) instanceof OffersMapListFragment);
        assertTrue(!a.getCentralButton().isSelected());
        tap(a, R.id.navigation_experiences);
        assertTrue(page(a) instanceof ExperiencesTableFragment);
        tap(a, R.id.navigation_more);
        assertTrue(page(a) instanceof MorePagesListFragment);
        tap(a, R.id.central_button);
        assertTrue(page(a) instanceof MembershipFragment);
        tap(a, R.id.navigation_events);
        assertTrue(page(a) instanceof EventsFragment);

        // Recreation replaces this instance; the replacement must register with the app controller
        // and reopen the events tab that was chosen last.
        a.recreate();
        idle(500);
        BottomNavigationActivity recreated = AppController.getInstance().getBottomNavigationActivity();
        assertTrue(recreated != a);
        assertTrue(page(recreated) instanceof EventsFragment);

        // back to an offers page restored twice: its map reaches only the map fragment shown
        tap(recreated, R.id.navigation_offers);
        recreated.recreate();
        idle(500);
        recreated = AppController.getInstance().getBottomNavigationActivity();
        tap(recreated, R.id.navigation_experiences);
        recreated.recreate();
        idle(500);
        recreated = AppController.getInstance().getBottomNavigationActivity();
        // Back is pressed at most five times, stopping as soon as the offers page shows again, so
        // a stack that never returns to offers ends the loop instead of spinning.
        for (int i = 0; i < 5 && !(page(recreated) instanceof OffersMapListFragment); i++) {
            recreated.onBackPressed();
            idle(500);
        }
        assertTrue(page(recreated) instanceof OffersMapListFragment);
    }

    @Test
    public void toolbarBackAndSystemBackPopThePageStack() {
        BottomNavigationActivity a = startAtMainScreen();
        tap(a, R.id.navigation_more);
        ListView list = a.findViewById(android.R.id.list);
        // the fourth More page is the FAQs (sample catalog)
        list.getChildAt(3).performClick();
        idle(300);
        // The FAQ list opens in the More pages' own root container, on top of the list of pages.
        assertNotNull(a.getSupportFragmentManager().findFragmentById(R.id.morePagesRootContainer));
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.morePagesRootContainer) instanceof FaqsListFragment);

        Toolbar toolbar = a.findViewById(R.id.action_toolbar);
        assertNotNull(toolbar.getNavigationIcon());
        // The toolbar shows its navigation icon only while a subpage is open; clicking it closes
        // the FAQs and the icon disappears again.
        navigationButton(toolbar).performClick();
        idle(300);
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.morePagesRootContainer));
        assertTrue(page(a) instanceof MorePagesListFragment);
        assertNull(toolbar.getNavigationIcon());

        // A full down-and-up key pair goes through the activity's key dispatch, the way a hardware
        // back press arrives.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle(300);
        assertTrue(page(a) instanceof MembershipFragment);
        // Back from the More tab returns to the membership page with one back-stack entry left,
        // and the activity stays open.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(!a.isFinishing());
        // With the stack at its root, one more back press finishes the activity.
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    private static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            // The navigation button carries no id here, so it is found as the ImageButton whose
            // drawable is the same object as the toolbar's navigation icon.
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()) {
                return child;
            }
        }
        throw new AssertionError("no navigation button");
    }
}
