/*
 * Checks the offer cards in the offers list: their order, type label and color, region, discount
 * sentences and badges, picture and distance line. Each test grants fine location before the main
 * screen starts, then feeds GPS fixes, and rows are read only after the list has been opened
 * again. The first test measures badges with real text layout, which needs native graphics. The
 * second logs a member in through the login dialog and records two redeemed discounts. It then
 * checks which discount the card greys out and how the distance line reads at the place itself.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stubserver.MemberStore;

public class OffersAdapterTest extends AppTestBase {

    private BottomNavigationActivity activity;

    /**
     * Grants fine location before the main screen starts, then runs the services that the start
     * launched; the tests call gpsFix only after this.
     */
    private void startWithLocation() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = startAtMainScreen();
        runStartedServices();
    }

    /**
     * The experiences tab is selected first, so the offers tab is opened afresh even when it is
     * already the current one.
     */
    private void openOffers() {
        activity.findViewById(R.id.navigation_experiences).performClick();
        activity.findViewById(R.id.navigation_offers).performClick();
        idle(300);
    }

    /**
     * Scrolling to the position first gets the row laid out; findViewHolderForAdapterPosition
     * returns null for a row that is not, which would end in a NullPointerException here.
     */
    private View row(int position) {
        RecyclerView list = activity.findViewById(R.id.offerListRecyclerView);
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** A badge lays out its whole text within its lines and its width (real text measuring: NATIVE graphics). */
    private static void assertWholeBadge(View row) {
        // The five badge slots are found by building the id names cardDiscountBadgeTextView1 to 5
        // and looking them up; hidden slots are skipped. A shown badge passes when it needs no
        // more lines than its maximum, its last line ends at the text's last character so nothing
        // was cut off, and no line is wider than the view.
        for (int slot = 1; slot <= 5; slot++) {
            TextView badge = row.findViewById(row.getResources().getIdentifier("cardDiscountBadgeTextView" + slot, "id", app().getPackageName()));
            if (badge.isShown()) {
                Layout layout = badge.getLayout();
                int lines = layout.getLineCount();
                assertTrue(badge.getText() + " in " + lines + " lines", lines <= badge.getMaxLines());
                assertEquals(badge.getText().length(), layout.getLineEnd(lines - 1));
                for (int i = 0; i < lines; i++) {
                    assertTrue(badge.getText().toString(), layout.getLineWidth(i) <= badge.getWidth());
                }
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyOfferShowsItsTypePictureRegionDiscountsAndDistance() throws Exception {
        startWithLocation();
        openOffers();
        // Before any fix the distance container is INVISIBLE, keeping its space but showing
        // nothing.
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.cardDistanceContainerLayout).getVisibility());

        gpsFix(42.5562, -76.8803); // 556 m north of wnr_1
        openOffers();
        String[] names = {"Lakeview Ridge Winery", "Glacier Hollow Cellars", "Bluff Point Vineyards",
                "Hammond Slope Wine Co.", "Two Lakes Brewing", "Crooked Lake Ales", "Stone Ridge Distillery",
                "Meadow Creek Cheese"};
        // All eight offers are listed, and each row's name and badges are checked in list order.
        assertEquals(names.length, ((RecyclerView) activity.findViewById(R.id.offerListRecyclerView)).getAdapter().getItemCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], text(row(i), R.id.cardDestinationNameTextView));
            assertWholeBadge(row(i));
        }

        View winery = row(0);
        assertEquals("Seneca Lake", text(winery, R.id.cardRegionNameTextView));
        assertEquals("Winery", text(winery, R.id.cardEntityTypeTextView));
        // The winery type shares one ARGB color between its label text and the colored bar at the
        // card's bottom; the icon is checked by the drawable resource it was created from.
        assertEquals(0xFF8B1E3F, ((TextView) winery.findViewById(R.id.cardEntityTypeTextView)).getCurrentTextColor());
        assertEquals(0xFF8B1E3F, ((ColorDrawable) winery.findViewById(R.id.cardColoredBottomBarLayout).getBackground()).getColor());
        assertEquals(R.drawable.winery_icon, shadowOf(((ImageView) winery.findViewById(R.id.cardEntityTypeIcon)).getDrawable()).getCreatedFromResId());
        assertEquals("Two tastings for the price of one, once per card.", text(winery, R.id.cardDiscountSentenceTextView1));
        assertEquals("2 FOR 1", text(winery, R.id.cardDiscountBadgeTextView1));
        // With no member logged in, the first discount is not marked used; the card shows two
        // discounts, the third container being gone.
        assertEquals(View.GONE, winery.findViewById(R.id.cardDiscountUsedTextView1).getVisibility());
        assertEquals("10% OFF", text(winery, R.id.cardDiscountBadgeTextView2));
        assertEquals(View.VISIBLE, winery.findViewById(R.id.cardDisocuntContainer2).getVisibility());
        assertEquals(View.GONE, winery.findViewById(R.id.cardDisocuntContainer3).getVisibility());
        // The fix is 0.005 degrees of latitude north of the winery, about 556 m, and 556 m /
        // 0.9144 gives the 608 yards shown.
        assertEquals("608 Yards", text(winery, R.id.cardDistanceMilesTextView));
        // row(0) is fetched again on every check, since the holder for position 0 can be rebound
        // while waiting; the wait ends when the loaded bitmap is 640 wide.
        runUntil("the offer's picture", 10000, () -> ((BitmapDrawable) ((ImageView) row(0)
                .findViewById(R.id.cardDestinationImageView)).getDrawable()).getBitmap().getWidth() == 640);

        // The expected strings fix the format: one decimal at 5.3 miles, whole miles at 17 and, in
        // the next test, at 14.
        assertEquals("5.3 Miles", text(row(1), R.id.cardDistanceMilesTextView));
        View cheese = row(7);
        assertEquals("Food & More", text(cheese, R.id.cardEntityTypeTextView));
        assertEquals(0xFFC9A227, ((TextView) cheese.findViewById(R.id.cardEntityTypeTextView)).getCurrentTextColor());
        assertEquals("17 Miles", text(cheese, R.id.cardDistanceMilesTextView));
    }

    @Test
    public void anActiveMemberSeesOnceOnlyDiscountsUsedGreyedAndThePlaceHeIsAt() throws Exception {
        // The member is stored on the stub server with card cre_1 before the app starts, so the
        // login below can succeed.
        MemberStore.addMember("ann@mail.example", "secret", "Ann", "Lee", "cre_1");
        startWithLocation();
        gpsFix(42.5512, -76.8803); // at wnr_1
        // The login dialog is found by its fragment tag, and its fields are filled and submitted
        // directly.
        activity.findViewById(R.id.clickHere).performClick();
        idle(300);
        View login = activity.getSupportFragmentManager().findFragmentByTag("LoginBottomDialog").getView();
        ((EditText) login.findViewById(R.id.emailAddress)).setText("ann@mail.example");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.loginButton).performClick();
        // Redeems are recorded only once the shared membership reports active.
        runUntil("the login", 10000, () -> MembershipManager.getSharedMembership().isMembershipActive());
        Catalog catalog = AppController.getInstance().catalog;
        // redeemed now: dsc_1 once per card, dsc_2 once a day
        MembershipManager.getSharedMembership().addRedeem(catalog.getWineries().get("wnr_1"), catalog.getDiscounts().get("dsc_1"));
        MembershipManager.getSharedMembership().addRedeem(catalog.getWineries().get("wnr_1"), catalog.getDiscounts().get("dsc_2"));

        openOffers();
        View winery = row(0);
        // The once-per-card discount shows its used label and its sentence at alpha 0.4; the daily
        // one, redeemed just as recently, keeps full opacity and no label.
        assertEquals(View.VISIBLE, winery.findViewById(R.id.cardDiscountUsedTextView1).getVisibility());
        assertEquals(0.4f, winery.findViewById(R.id.cardDiscountSentenceTextView1).getAlpha(), 0.001f);
        assertEquals(View.GONE, winery.findViewById(R.id.cardDiscountUsedTextView2).getVisibility());
        assertEquals(1f, winery.findViewById(R.id.cardDiscountSentenceTextView2).getAlpha(), 0.001f);
        // Standing at the winery, the distance line reads "You're here" instead of a distance.
        assertEquals("You're here", text(winery, R.id.cardDistanceMilesTextView));
        assertEquals("14 Miles", text(row(2), R.id.cardDistanceMilesTextView));
    }
}
