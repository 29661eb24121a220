/*
 * Tests how the shared membership follows the stub server's member store. It covers a resume
 * refresh that runs once per interval, a lapsed card showing the expired view with a renewal
 * offer, removed members and card editions, and redeeming discounts at a winery after a location
 * fix. Each test logs in from the main screen through the login dialog helper. It then waits for
 * one of the membership tab's containers to become visible.
 */
package com.pelnovel.winecard.common.core.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.Redeems;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.membership.LoginBottomDialogFragmentTest;
import com.pelnovel.winecard.ui.bottomnavigation.membership.MembershipFragmentTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import stubserver.MemberStore;

public class MembershipManagerTest extends AppTestBase {

    /**
     * One day in seconds. Times here are Unix seconds (currentTimeMillis / 1000), as MemberStore
     * takes them.
     */
    private static final long DAY = 86400;

    /**
     * Set by startLoggedIn. Every other helper reads the tab through it, so startLoggedIn must run
     * first.
     */
    private ActivityController<BottomNavigationActivity> main;

    /** Starts the app at the main screen and logs the member in; the tab then shows the given view. */
    private String startLoggedIn(String email, String editionKey, long expiration, int shownView) {
        long now = System.currentTimeMillis() / 1000;
        // The card edition counts as bought one day ago and ends at the given expiration.
        String token = MemberStore.addMember(email, "secret9", "Gus", "Hay", editionKey, now - DAY, expiration);
        // With the tutorial off, the first activity the launcher starts is taken to be the main
        // screen.
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tutorialActiveKey", false).commit();
        launchApp();
        main = launch(nextStartedActivity(30_000));
        LoginBottomDialogFragmentTest.logIn(main.get(), email, "secret9", shownView);
        return token;
    }

    private View tab() {
        return MembershipFragmentTest.tab(main.get());
    }

    /**
     * Pausing and resuming runs the screen's resume path again, then waits up to 15 s for the
     * given container to show.
     */
    private void resumeUntil(String what, int shownView) {
        main.pause().resume();
        runUntil(what, 15_000, () -> tab().findViewById(shownView).getVisibility() == View.VISIBLE);
    }

    @Test
    public void onResumeTheMemberIsRefreshedOncePerIntervalAndALapsedCardShowsTheExpiredView() {
        long now = System.currentTimeMillis() / 1000;
        String token = startLoggedIn("gus@example.com", "cre_1", now + 30 * DAY, R.id.loggedInContainer);
        // Adds a second edition to the member on the server, bought 100 days ago and ended
        // yesterday. The app sees it only after a refresh.
        String lapsed = MemberStore.addCardEdition(token, "cre_2", now - 100 * DAY, now - DAY);

        resumeUntil("the expired view", R.id.membershipExpiredContainer);
        // A second resume straight after the first falls within the refresh interval, so the
        // server should still see one update.
        main.pause().resume();
        idle(1000);

        List<Map<String, Object>> updates = MemberStore.updates();
        assertEquals(1, updates.size());
        assertEquals(token, updates.get(0).get("mt"));
        PurchasedCardEditions pce = MembershipManager.getSharedMembership().getPurchasedCardEdition();
        // After the refresh the stored card edition is the lapsed one, not the cre_1 edition used
        // at login, so the membership is inactive.
        assertEquals(lapsed, pce.getToken());
        assertEquals(now - 100 * DAY, (long) pce.getPurchaseTime());
        assertEquals(39.99, pce.getPurchasePrice(), 0.001);
        assertFalse(MembershipManager.getSharedMembership().isMembershipActive());
        // The salutation uses the first name given to addMember.
        assertEquals("Cheers Gus,", ((TextView) tab().findViewById(R.id.salutationMembershipExpiredTextView)).getText().toString());
        assertEquals("Renew One-month pass for $19.99", ((TextView) tab().findViewById(R.id.membershipExpiredContainer)
                .findViewById(R.id.purchaseButtonTextView)).getText().toString());
    }

    @Test
    public void aRemovedMemberEndsTheMembership() {
        String token = startLoggedIn("hal@example.com", "cre_1", System.currentTimeMillis() / 1000 + DAY, R.id.loggedInContainer);
        // The removal is only on the server; the app learns of it at the next resume refresh.
        MemberStore.removeMember(token);
        resumeUntil("the logged-out view", R.id.loggedOutContainer);
        assertNull(MembershipManager.getSharedMembership().getMember());
    }

    @Test
    public void aRemovedCardEditionEndsTheCardButKeepsTheMember() {
        String token = startLoggedIn("ivy@example.com", "cre_1", System.currentTimeMillis() / 1000 + DAY, R.id.loggedInContainer);
        MemberStore.removeCardEdition(token);
        // A missing card edition shows the expired view, while the member and its token stay.
        resumeUntil("the expired view", R.id.membershipExpiredContainer);
        assertNull(MembershipManager.getSharedMembership().getPurchasedCardEdition());
        assertEquals(token, MembershipManager.getSharedMembership().getMember().getMemberToken());
    }

    @Test
    public void anActiveMemberAtAPlaceRedeemsItsDiscountsOnceOrOncePerDay() {
        // Granted before login so the app can start LocationService and receive fixes.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        String token = startLoggedIn("jo@example.com", "cre_1", System.currentTimeMillis() / 1000 + 30 * DAY, R.id.loggedInContainer);
        Intent started;
        // The loop has no body because getNextStartedService removes each intent it returns,
        // skipping services started before LocationService.
        while (!(started = shadowOf(app()).getNextStartedService()).getComponent().getClassName().equals(LocationService.class.getName())) { }
        // Robolectric does not run started services, so the location service is built and started
        // here as the system would.
        Robolectric.buildService(LocationService.class, started).create().startCommand(0, 1);
        // The test then waits for wnr_1's redeem buttons, so this fix must fall inside that
        // place's area in the stub catalog.
        Location atWinery = new Location(LocationManager.GPS_PROVIDER);
        atWinery.setLatitude(42.5512);
        atWinery.setLongitude(-76.8803);
        atWinery.setAccuracy(10);
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(atWinery);
        runUntil("the redeem buttons", 10_000, () -> tab().findViewWithTag("redeem_button_wnr_1_dsc_1") != null);

        redeem("redeem_button_wnr_1_dsc_1");
        // Confirming a redeem shows a popover titled with the winery's name, closed before the
        // next redeem.
        PopupWindow popover = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popover.isShowing());
        assertEquals("Lakeview Ridge Winery", ((TextView) popover.getContentView().findViewById(R.id.popoverTitle)).getText().toString());
        popover.getContentView().findViewById(R.id.closeButton).performClick();
        idle(1000); // an action's key holds its second: two redeems within one second are one action
        redeem("redeem_button_wnr_1_dsc_2");
        // Waits up to 10 s for the server to hold both redeem actions.
        runUntil("both redeems on the server", 10_000, () -> MemberStore.actions().size() == 2);
        // The first recorded action is the dsc_1 redeem, carrying the place key, the discount key
        // and the member's token.
        Map<String, Object> action = MemberStore.actions().get(0);
        assertEquals("5", action.get("act"));
        assertEquals("wnr_1", action.get("dk"));
        assertEquals("dsc_1", action.get("disk"));
        assertEquals(token, action.get("mt"));
        // Both buttons are disabled once their discount is used.
        assertFalse(button("redeem_button_wnr_1_dsc_1").isEnabled());
        assertFalse(button("redeem_button_wnr_1_dsc_2").isEnabled());

        // A day later the daily discount is back; the single-use one stays used.
        for (Redeems r : MembershipManager.getSharedMembership().getPurchasedCardEdition().getRedeems()) {
            // Moves each redeem's execution time back one day in seconds, which stands for a day
            // passing without moving the clock.
            r.setExecutedAt(r.getExecutedAt() - DAY);
        }
        MembershipManager.getSharedMembership().savePurchasedCardEdition();
        // The redeems are saved first and then the tab is redrawn, so the buttons are built from
        // the shifted times.
        main.get().refreshTopFragment();
        idle(300);
        assertFalse(button("redeem_button_wnr_1_dsc_1").isEnabled());
        assertTrue(button("redeem_button_wnr_1_dsc_2").isEnabled());
    }

    private View button(String tag) {
        return tab().findViewWithTag(tag);
    }

    /**
     * Checks that the button is enabled, clicks it and confirms the dialog that opens with its
     * positive button. The pauses let the dialog show and the redeem request go out.
     */
    private void redeem(String tag) {
        View button = button(tag);
        assertTrue(button.isEnabled());
        button.performClick();
        idle(200);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
    }
}
