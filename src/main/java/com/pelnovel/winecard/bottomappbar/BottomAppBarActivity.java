package com.pelnovel.winecard.bottomappbar;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.CouponData;

/**
 * Base of the main screen: an activity with a bottom menu (the bottom_navigation bar and its central
 * become-a-member button) and a header (the action_toolbar). The members that other screens call on the
 * main screen are written here on top of the subclass's own bar, tab and checkout methods.
 */
public abstract class BottomAppBarActivity extends AppCompatActivity {

    // Implemented by the subclass with its existing methods of the same signature.

    public abstract ImageView getCentralButton();

    public abstract void setBottomNavigationVisible(boolean visible);

    public abstract void setToolbarVisible(boolean toolbarVisible);

    public abstract void refreshTopFragment();

    public abstract void onContentReady();

    public abstract void playCouponSound();

    public abstract void openCheckoutWebView(CardEditions paymentEditionInfo, CouponData couponInfo, String activeCouponCode);

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after the subclass's onCreate, so this listener is registered after
        // the subclass's own.
        super.onPostCreate(savedInstanceState);
        // Registered after the subclass's own back stack listener, which shows or hides the bottom menu
        // for the new top fragment: a hidden menu stays disabled, a menu shown again is enabled again.
        getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            View bottomMenu = findViewById(R.id.bottom_navigation);
            if (bottomMenu != null) {
                // This follows the visibility the subclass just set; the listener itself never
                // shows or hides the menu.
                setBottomMenuEnabled(bottomMenu.getVisibility() == View.VISIBLE);
            }
        });
    }

    /** Shows or hides the bottom menu with its central button. */
    public void setBottomMenuVisible(boolean visible) {
        // Only the bottom menu's visibility is passed on; enabling is separate, see
        // setBottomMenuEnabled.
        setBottomNavigationVisible(visible);
    }

    /**
     * Lets the bottom menu's item views and its central button take the user's taps, or not. The menu items
     * themselves stay enabled, so the app's own clicks (openBecomeAMember) still switch the tab.
     */
    public void setBottomMenuEnabled(boolean enabled) {
        // Requires bottom_navigation in the layout; unlike the back stack listener, there is no
        // null check here.
        BottomNavigationView bottomMenu = findViewById(R.id.bottom_navigation);
        // Disabling the BottomNavigationView alone does not stop its items taking taps, so each
        // item view is disabled too.
        bottomMenu.setEnabled(enabled);
        // Child 0 is taken to be the menu view that holds the item views; the cast fails
        // otherwise.
        ViewGroup itemViews = (ViewGroup) bottomMenu.getChildAt(0);
        for (int i = 0; i < itemViews.getChildCount(); i++) {
            itemViews.getChildAt(i).setEnabled(enabled);
        }
        getCentralButton().setEnabled(enabled);
    }

    /** The view that opens the membership tab. */
    public View getBecomeAMemberButton() {
        return getCentralButton();
    }

    /** Opens the membership tab, as the central button does. */
    public void openBecomeAMember() {
        // performClick runs the click listener even while setBottomMenuEnabled(false) has disabled
        // the button.
        getBecomeAMemberButton().performClick();
    }

    /** A login has stored the member: the content that depends on it is ready (as after an activation). */
    public void onLoginCompleted() {
        onContentReady();
    }

    /** Refreshes the page under the finished login, the membership page. */
    public void refreshAfterLogin() {
        refreshTopFragment();
    }

    /** A coupon that grants card editions was accepted: the coupon sound, before the purchase buttons. */
    public void prepareCouponPurchase() {
        playCouponSound();
    }

    /** Buys a card edition with a coupon: the checkout page. */
    public void purchaseWithCoupon(CardEditions paymentEditionInfo, CouponData couponInfo, String purchaseDescription) {
        // purchaseDescription is passed on as the checkout's active coupon code.
        openCheckoutWebView(paymentEditionInfo, couponInfo, purchaseDescription);
    }

    /** Switches to the header toolbar, which screens such as the entity details keep hidden. */
    public void switchHeader() {
        // This only ever shows the toolbar; hiding it is left to the screens.
        setToolbarVisible(true);
    }

    /** The header: the action toolbar. */
    public View getHeaderView() {
        // Null when the layout has no action_toolbar.
        return findViewById(R.id.action_toolbar);
    }
}
