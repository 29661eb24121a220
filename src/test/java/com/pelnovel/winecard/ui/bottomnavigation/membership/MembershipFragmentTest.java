/*
 * Tests the membership tab, and provides `tab`, the lookup other tests use to reach its view. One
 * test opens the coupon, activation-code and login sheets and closes each before its reply
 * arrives. It then checks that the decor view's count of global layout listeners is back to where
 * it started. Another test checks the logged-out tab's discounts link and purchase cards. The last
 * shows that coupon extras on the launch intent lead to an offer and then checkout.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.discounts.DiscountsTableFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.MemberStore;

public class MembershipFragmentTest extends AppTestBase {

    public static View tab(BottomNavigationActivity main) {
        // The fragment is looked up by tag, so callers wait until it exists before calling this.
        return main.getSupportFragmentManager().findFragmentByTag("MembershipFragment").getView();
    }

    /** The global layout listeners on the main screen's decor view. */
    private static int layoutListeners(BottomNavigationActivity main) {
        // Reads `ViewTreeObserver`'s private listener list by reflection. A null field means no
        // listener was ever added, so 0 is returned; otherwise the list's `size()` is called.
        Object listeners = ReflectionHelpers.getField(main.getWindow().getDecorView().getViewTreeObserver(), "mOnGlobalLayoutListeners");
        return listeners == null ? 0 : ReflectionHelpers.<Integer>callInstanceMethod(listeners, "size");
    }

    private static void close(BottomNavigationActivity main, String sheetTag) {
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(sheetTag)).dismiss();
    }

    @Test
    public void sheetsClosedBeforeTheirRepliesLeaveNoListenerBehindAndAFinishedLoginStillShows() {
        MemberStore.addMember("ann@example.com", "secret1", "Ann", "Lee", "cre_2");
        MemberStore.addCoupon("SPRING25", 0, 25, 0, "cre_1");
        MemberStore.addActivationCode("ABC123XYZ", "cre_4");
        BottomNavigationActivity main = startAtMainScreen();
        runUntil("membership tab", 10_000, () -> main.getSupportFragmentManager().findFragmentByTag("MembershipFragment") != null);
        // Baseline listener count taken before any sheet opens.
        int listeners = layoutListeners(main);
        // Records the tag of each finished request on the app's request queue. A copy-on-write
        // list lets the wait loop read it while callbacks add to it.
        List<Object> finished = new CopyOnWriteArrayList<>();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.add(request.getTag()));

        tab(main).findViewById(R.id.haveACouponContainer).performClick();
        idle(300);
        View coupon = main.getSupportFragmentManager().findFragmentByTag("CouponBottomDialogFragment").getView();
        ((EditText) coupon.findViewById(R.id.couponCode)).setText("SPRING25");
        coupon.findViewById(R.id.processCouponButton).performClick();
        // The sheet is dismissed right after sending, so the reply arrives after it is gone.
        close(main, "CouponBottomDialogFragment");
        runUntil("the coupon reply", 15_000, () -> finished.contains("submitCouponRequest"));

        View code = ActivationCodeBottomDialogFragmentTest.openCodeSheet(main);
        ActivationCodeBottomDialogFragmentTest.type(code, "ABC123XYZ");
        code.findViewById(R.id.processActivationCodeButton).performClick();
        close(main, "ActivationCodeBottomDialogFragment");
        runUntil("the code reply", 15_000, () -> finished.contains("submitActivationCodeRedeemRequest"));

        View login = LoginBottomDialogFragmentTest.openLogin(main);
        LoginBottomDialogFragmentTest.type(login, "ann@example.com", "secret1");
        login.findViewById(R.id.loginButton).performClick();
        // Closed before the reply, yet the tab must still switch to the member's card.
        close(main, "LoginBottomDialog");
        runUntil("the member's card on the tab", 15_000, () -> tab(main).findViewById(R.id.loggedInContainer).getVisibility() == View.VISIBLE);
        // Each sheet must have removed the layout listener it added, even though it was closed
        // early.
        assertEquals(listeners, layoutListeners(main));
    }

    @Test
    public void withNoMemberTheTabLinksTheDiscountsAndHasOnePurchaseCardPerCardThatOpensCheckout() {
        BottomNavigationActivity main = startAtMainScreen();
        runUntil("membership tab", 10_000, () -> main.getSupportFragmentManager().findFragmentByTag("MembershipFragment") != null);
        tab(main).findViewById(R.id.viewDiscountsLoggedOutButton).performClick();
        idle(300);
        // The logged-out discounts button opens the discounts table in the page container.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof DiscountsTableFragment);
        main.onBackPressed();
        idle(300);
        View root = tab(main);
        assertEquals(View.VISIBLE, root.findViewById(R.id.loggedOutContainer).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.loggedInContainer).getVisibility());
        ViewGroup out = root.findViewById(R.id.loggedOutContainer);
        int cards = 0;
        View firstBuy = null;
        // Counts the direct children of the logged-out container that hold a purchase button,
        // keeping the first for the click below.
        for (int i = 0; i < out.getChildCount(); i++) {
            View buy = out.getChildAt(i).findViewById(R.id.purchaseButton);
            if (buy != null) { cards++; if (firstBuy == null) firstBuy = buy; }
        }
        assertEquals(4, cards);
        // `findViewById` on the container returns the first matching label, which is the first
        // card's.
        assertEquals("Purchase One-month pass for $19.99", ((TextView) out.findViewById(R.id.purchaseButtonTextView)).getText().toString());
        firstBuy.performClick();
        idle(500);
        // After the click, the checkout's `WebView` is the first one found in the window's view
        // tree.
        WebView web = first(main.getWindow().getDecorView(), WebView.class);
        assertEquals("https://www.membership-shop.example/membership-android", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aCouponFromAPushMessageIsRedeemedWhenTheTabOpens() {
        MemberStore.addCoupon("PUSH10", 1, 10, 0, "cre_3");
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tutorialActiveKey", false).commit();
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // The launch intent carries the title, body and coupon extras a push message holds.
        launcher.putExtra("title", "A gift").putExtra("body", "10 dollars off").putExtra("coupon", "PUSH10");
        launch(launcher);
        BottomNavigationActivity main = (BottomNavigationActivity) launch(nextStartedActivity(30_000)).get();
        idle(300);
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("10 dollars off", ((TextView) offer.findViewById(android.R.id.message)).getText().toString());
        ((androidx.appcompat.app.AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the checkout page", 15_000, () -> first(main.getWindow().getDecorView(), WebView.class) != null);
        idle(300);
        assertEquals("https://www.membership-shop.example/membership-android", shadowOf(first(main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

}
