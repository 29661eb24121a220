/*
 * Opens the coupon sheet from the membership tab and checks coupon redemption against the stub
 * server. A valid code shows discounted purchase buttons, starts a sound and leads to a checkout
 * page in a web view. An empty code, a network failure, an expired or unknown code and repeated
 * failures each show their own message. Media players are captured as they are created, so the
 * test can see that playback started.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubserver.MemberStore;
import stubserver.StubServer;

public class CouponBottomDialogFragmentTest extends AppTestBase {

    private BottomNavigationActivity main;

    private View openCouponSheet() {
        main = startAtMainScreen();
        // The membership tab may appear only after loading, so the test waits up to 10 s before
        // tapping the coupon entry.
        runUntil("membership tab", 10_000, () -> MembershipFragmentTest.tab(main) != null);
        MembershipFragmentTest.tab(main).findViewById(R.id.haveACouponContainer).performClick();
        idle(300);
        return ((CouponBottomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("CouponBottomDialogFragment")).getView();
    }

    private static String submit(View sheet, String code) {
        EditText field = sheet.findViewById(R.id.couponCode);
        TextView error = sheet.findViewById(R.id.errorMessage);
        // Calling the focus listener with focus gained stands in for the user entering the field
        // before typing; the assertion below needs the button enabled by then.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        field.setText(code);
        View button = sheet.findViewById(R.id.processCouponButton);
        assertTrue(button.isEnabled());
        // Clearing the error first lets the wait below see the new reply even when it repeats the
        // previous message.
        error.setText("");
        button.performClick();
        runUntil("the coupon reply", 15_000, () -> error.getText().length() > 0);
        return error.getText().toString();
    }

    @Test
    public void aValidCouponShowsDiscountedPurchaseButtonsThatOpenCheckout() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms duration and no preparation delay, so a created
        // player can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The stub coupon lists cre_1 and cre_2, which is why two purchase buttons appear.
        MemberStore.addCoupon("SPRING25", 0, 25, 0, "cre_1", "cre_2");
        View sheet = openCouponSheet();
        ((EditText) sheet.findViewById(R.id.couponCode)).setText("spring25");
        sheet.findViewById(R.id.processCouponButton).performClick();
        ViewGroup buttons = sheet.findViewById(R.id.purchButtonsContainer);
        runUntil("the purchase buttons", 15_000, () -> buttons.getChildCount() == 2);

        assertEquals(main.getString(R.string.buy_at_discounted_price), ((TextView) sheet.findViewById(R.id.couponDialogTitle)).getText().toString());
        assertTrue(players.get(0).isPlaying());
        View first = buttons.getChildAt(0);
        // $19.99 less 25 percent is $14.9925, shown as $14.99.
        assertEquals("Purchase now for $14.99", ((TextView) first.findViewById(R.id.couponPurchaseButtonTextView)).getText().toString());
        assertEquals("One-month pass (regular price $19.99)", ((TextView) first.findViewById(R.id.cardAndOriginalPriceTextView)).getText().toString());
        assertEquals("Discount: 25%", ((TextView) first.findViewById(R.id.discountAndAmountTextView)).getText().toString());

        first.findViewById(R.id.couponPurchaseButton).performClick();
        idle(500);
        assertEquals("https://www.membership-shop.example/membership-android",
                shadowOf(first(main.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void anEmptyCodeIsFlaggedAndRefusedCodesAndNetworkErrorsShowTheirMessages() throws Exception {
        // The coupon's last numeric argument is one minute before now in epoch seconds, and
        // submitting OLD gets the invalid-or-expired reply.
        MemberStore.addCoupon("OLD", 1, 5, System.currentTimeMillis() / 1000 - 60, "cre_1");
        View sheet = openCouponSheet();
        EditText field = sheet.findViewById(R.id.couponCode);
        // Losing focus with the field empty shows the empty-code message and leaves the submit
        // button disabled.
        field.getOnFocusChangeListener().onFocusChange(field, false);
        assertEquals(main.getString(R.string.coupon_format_empty), ((TextView) sheet.findViewById(R.id.errorMessage)).getText().toString());
        assertFalse(sheet.findViewById(R.id.processCouponButton).isEnabled());

        // With the stub server unreachable the reply is the network-error message; the finally
        // block restores reachability for the rest of the test.
        StubServer.setReachable(false);
        try {
            assertEquals(main.getString(R.string.network_error_occurred), submit(sheet, "SPRING25"));
        } finally {
            StubServer.setReachable(true);
        }
        assertEquals(main.getString(R.string.coupon_invalid_or_expired), submit(sheet, "OLD"));
        // After OLD and the four NOPE codes have been refused, the next attempt is answered with
        // the too-many-failed-attempts message instead.
        for (int i = 0; i < 4; i++) {
            assertEquals(main.getString(R.string.coupon_invalid_or_expired), submit(sheet, "NOPE" + i));
        }
        assertEquals(main.getString(R.string.coupon_too_many_failed_attempts), submit(sheet, "NOPE"));
    }
}
