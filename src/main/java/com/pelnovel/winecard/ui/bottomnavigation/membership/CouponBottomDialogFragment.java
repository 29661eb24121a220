/*
 * Shows a bottom sheet where the user types a coupon code and submits it through CouponSubmitTask.
 * When the code is accepted, the submit button is replaced with one purchase button for each
 * catalog card edition the coupon covers. The errorOnCoupon flag is shared by the text watcher and
 * the focus listener, and both route through updateCouponStatus, which sets the error message and
 * the submit button's enabled state and tint. A global layout listener on the activity's decor
 * view pads the content by the screen height that the keyboard hides; it is added in onCreateView
 * and removed in onDestroyView. Each purchase button carries its edition, coupon data and edition
 * name as view tags, and a click reads them back to start a coupon purchase.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;

import analytics.Analytics;

import com.github.leandroborgesferreira.loadingbutton.customViews.CircularProgressButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.Cards;
import com.pelnovel.winecard.common.datamodel.catalog.CouponData;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.CouponSubmitTask;

/**
 * Acts as the click listener of the submit button itself, so onClick below handles only that
 * button; the back button and the purchase buttons get their own listeners.
 */
public class CouponBottomDialogFragment extends BottomSheetDialogFragment implements View.OnClickListener {

    public static final String TAG = "CouponBottomDialogFragment";
    /**
     * Becomes true only when the code field loses focus while empty. It is cleared when the field
     * gains focus, when it loses focus holding text, and when editing leaves it empty.
     * updateCouponStatus reads it.
     */
    private boolean errorOnCoupon = false;

    /**
     * Loaded in onCreateView from R.anim.coupon_loaded_animation with the application context.
     */
    private Animation couponLoadedAnimationScale = null;
    /**
     * Kept so that onDestroyView can remove the same listener instance it registered. It stays
     * null when no activity was present at view creation, and then nothing is removed.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardPaddingListener;

    /**
     * Casts the context to Activity, so it must only be called while the fragment is attached to
     * an Activity. The result is the height of the default display in pixels.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * Helper function to check if CharSequence is not empty
     */
    public static boolean isNotEmpty(CharSequence text) {

        // Returns false for both null and the empty sequence, and true otherwise.
        return !TextUtils.isEmpty(text);
    }

    /**
     * Helper function used adjust padding of coupon content in case keyboard comes in
     *
     * @param decorView                   - decoration view, used to listen for adjustments
     * @param couponDialogContextualLayer - content layer that will be adjusted by keyboard lift
     */
    private static void adjustPaddingForKeyboard(View decorView, View couponDialogContextualLayer) {
        // determine the lowest visible point of the window
        Rect r = new Rect();
        // Example: on a 2000 px tall display with the keyboard up, the visible frame ends at 1200,
        // so 800 px becomes bottom padding. With the keyboard down the frame ends at 2000, giving
        // 0 and clearing the padding.
        decorView.getWindowVisibleDisplayFrame(r);
        int visibleFrame = r.bottom;

        // full height of the device display
        int screenHeight = decorView.getContext().getResources().getDisplayMetrics().heightPixels;

        // calculate bottom offset assuming some part of device screen is taken, e.g. by keyboard
        int bottomOffset = screenHeight - visibleFrame;

        // the hidden part of the screen becomes the bottom padding
        int padding = (int) (bottomOffset);

        // finally, apply the padding arguments to content
        if (padding != 0) {
            // Padding is written only when it differs, so the frequent global layout callbacks do
            // not keep resetting it. Any left, top and right padding the view had is set to 0
            // here.
            if (couponDialogContextualLayer.getPaddingBottom() != padding) {
                couponDialogContextualLayer.setPadding(0, 0, 0, padding);
            }
        } else {
            // nothing hidden, remove possible padding to fill screen
            if (couponDialogContextualLayer.getPaddingBottom() != 0) {
                couponDialogContextualLayer.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Helper method to expand bottom sheet upon dialog showing
     *
     * @param dialog - current dialog
     */
    private static void expandBottomSheet(final DialogInterface dialog) {

        // The cast requires a BottomSheetDialog, which is what BottomSheetDialogFragment's default
        // onCreateDialog returns.
        final BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        // design_bottom_sheet is the Material library's id for the frame that holds the sheet
        // content.
        final View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

        if (bottomSheet == null) {
            return; // no bottom sheet view found
        }

        // Opening fully expanded, with the collapsed state skipped, means a downward drag moves
        // past the peek height instead of stopping there.
        BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
        BottomSheetBehavior.from(bottomSheet).setSkipCollapsed(true);
    }

    /**
     * Takes no arguments and sets no argument Bundle; all state is built in the lifecycle methods.
     */
    public static CouponBottomDialogFragment newInstance() {
        return new CouponBottomDialogFragment();
    }

    /**
     * Helper function used to fit coupon bottom sheet to screen
     */
    private void fitBottomSheetToScreen(BottomSheetDialog dialog) {

        // Relies on the Material sheet frame being present in the dialog; there is no null check
        // on this path.
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        final int screenHeight = this.getScreenHeight();
        if (layoutParams != null) {
            // Sets the sheet height to the full display height, so the expanded sheet covers the
            // screen.
            layoutParams.height = screenHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Helper that enforces button state based on coupon edit text watchers
     */
    private void updateCouponStatus(final TextView errorMessageTextView, final EditText couponCodeText, final View processCouponButton) {
        // The message is hidden with INVISIBLE, not GONE, so its space stays reserved and the
        // layout does not shift when it appears.
        if (errorOnCoupon) {
            // user has left an empty coupon code, prompt
            errorMessageTextView.setText(getResources().getString(R.string.coupon_format_empty));
            errorMessageTextView.setVisibility(View.VISIBLE);
        } else {
            errorMessageTextView.setText("");
            errorMessageTextView.setVisibility(View.INVISIBLE);
        }

        // Enables the button only when there is no error and the field holds text. Otherwise it is
        // disabled and tinted with couponColorDisabled through a SRC_ATOP filter on its
        // background.
        if (errorOnCoupon || couponCodeText.getText().toString().isEmpty()) {
            processCouponButton.setEnabled(false);
            int couponColor = ResourcesCompat.getColor(getResources(), R.color.couponColorDisabled, null);
            processCouponButton.getBackground().setColorFilter(couponColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            processCouponButton.setEnabled(true);
            int couponColor = ResourcesCompat.getColor(getResources(), R.color.couponColor, null);
            processCouponButton.getBackground().setColorFilter(couponColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    @Override
    public void onAttach(Context context) {  //when fragment is attached to activity
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Loaded with the application context, so the animation does not depend on the fragment
        // being attached.
        couponLoadedAnimationScale = AnimationUtils.loadAnimation(AppController.getInstance().getApplicationContext(), R.anim.coupon_loaded_animation);

        // Inflated without attaching to container; the fragment machinery attaches the returned
        // view.
        View contents = LayoutInflater.from(getContext()).inflate(R.layout.coupon_dialog, container, false);

        getDialog().getWindow();

        if (getActivity() != null) {
            // The keyboard is measured against the activity window's visible frame, and the
            // padding is applied to the whole inflated coupon layout captured by the lambda.
            final View activityRootView = getActivity().getWindow().getDecorView();
            // The listener runs on the activity's decor view until onDestroyView removes it.
            keyboardPaddingListener = () -> CouponBottomDialogFragment.adjustPaddingForKeyboard(activityRootView, contents);
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(keyboardPaddingListener);
        }

        // Expands the sheet as soon as the dialog is shown.
        getDialog().setOnShowListener(dialog -> expandBottomSheet(dialog));

        return contents;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (keyboardPaddingListener != null) {
            // Uses getActivity() without a null check, so this relies on the fragment still being
            // attached when its view is destroyed.
            getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(keyboardPaddingListener);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Screen tracking is skipped when there is no context.
        Context c = getContext();
        if (c != null) {
            // The screen name is looked up by the class's simple name, and the same Bundle is
            // passed to onRestoreAppState before it is logged as a screen_view event.
            String trackingScreenName = AppUtils.getStringByName(this.getClass().getSimpleName(), c);
            Bundle info = new Bundle();
            info.putString("screen_name", trackingScreenName);

            AppController.getInstance().onRestoreAppState(info);

            // log
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", info);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        // using customized bottom sheet dialog layout - can utilize all behaviors
        View backButton = view.findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(); // dismiss this BottomSheetDialog
            }
        });

        // setup coupon layout events and attributes
        ConstraintLayout couponCodeInputlayout = view.findViewById(R.id.constraintLayoutCouponCode);

        // The button starts in the same disabled, grey-tinted state that updateCouponStatus gives
        // an empty field. Clicks go to this fragment's onClick.
        final View processCouponButton = view.findViewById(R.id.processCouponButton);
        processCouponButton.setEnabled(false);
        int couponColor = ResourcesCompat.getColor(getResources(), R.color.couponColorDisabled, null);
        processCouponButton.getBackground().setColorFilter(couponColor, PorterDuff.Mode.SRC_ATOP);
        processCouponButton.setOnClickListener(this);

        final EditText couponCodeText = view.findViewById(R.id.couponCode);

        // setFilters replaces any filters already on the field; AllCaps upper-cases typed text, so
        // the submitted code is upper case.
        InputFilter[] editFilters = new InputFilter[]{new InputFilter.AllCaps()};
        couponCodeText.setFilters(editFilters);

        // Measures the placeholder text to size the input. Example: a 1080 px wide screen and a
        // 600 px measured width give an offset of 540 − 300 = 240 px from the left. Widths over
        // the screen width are clamped to it, which gives an offset of 0.
        int widthInPixels = AppController.getInstance().getResources().getDisplayMetrics().widthPixels;
        String originalCouponText = "ENTER THE CODE";
        couponCodeText.setText(originalCouponText);
        // measure(0, 0) passes UNSPECIFIED specs, so the width is the text's natural width before
        // any layout.
        couponCodeText.measure(0, 0);
        int textWidth = Math.round(couponCodeText.getMeasuredWidth());

        int finalWidth = textWidth > widthInPixels ? widthInPixels : textWidth;

        couponCodeInputlayout.setMinWidth(finalWidth);
        couponCodeInputlayout.setMaxWidth(finalWidth);
        int widthExtensionFromCenter = (int) Math.round((widthInPixels / 2.0) - (finalWidth / 2.0));

        // center the input horizontally
        couponCodeInputlayout.setX(widthExtensionFromCenter);

        // reset the text used for measuring
        couponCodeText.setText("");

        final TextView errorMessageTextView = view.findViewById(R.id.errorMessage);

        couponCodeText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                /* watch out for edits to coupon code */
                if (couponCodeText.getText().toString().isEmpty()) {
                    errorOnCoupon = false;
                }

                updateCouponStatus(errorMessageTextView, couponCodeText, processCouponButton);
            }
        });

        couponCodeText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                /* update error state depending on focus */
                if (!hasFocus) {

                    if (!isNotEmpty(couponCodeText.getText().toString())) {
                        // user has lost focus of EditText and it is empty
                        errorOnCoupon = true;
                    } else {
                        errorOnCoupon = false;
                    }
                } else {
                    errorOnCoupon = false;
                }

                updateCouponStatus(errorMessageTextView, couponCodeText, processCouponButton);
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // The window animation style is set on the dialog's window attributes before the dialog is
        // first shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.BottomSheetDialogAnimation;

        // On show, sizes the sheet frame to the full display height and expands it.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
                fitBottomSheetToScreen(bottomSheetDialog);
            }
        });

        return dialog;
    }

    @Override
    public void onClick(final View v) {

        Analytics.logEvent("'Get the discount' inside Coupon dialog", null, "button clicked after entering a coupon code");

        // Views are found through the clicked button's root view, which is the sheet's view
        // hierarchy. The code is read as typed, already upper-cased by the AllCaps filter.
        final View rootView = v.getRootView();
        final EditText couponTextView = rootView.findViewById(R.id.couponCode);
        final TextView couponDialogTitle = rootView.findViewById(R.id.couponDialogTitle);
        String coupon = couponTextView.getText().toString();
        LayoutInflater couponViewinflater = LayoutInflater.from(getContext());

        // Each callback first checks that the fragment still has an activity, then moves its UI
        // work to the main thread with runOnUiThread.
        CouponSubmitTask couponSubmitTask = new CouponSubmitTask(getContext(), coupon, new ActivationCallback() {

            @Override
            public void onFailure(final Object callbackResponse) {
                // A reply that arrives after the dialog has closed has nothing left to show.
                if (getActivity() == null) {
                    return;
                }
                // handle failed coupon condition
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        Analytics.logEvent("'Get the discount' inside Coupon dialog", null, "Coupon invalid or expired or network error");

                        // The callback hands back the task itself, and the error code is read from
                        // it.
                        CouponSubmitTask currentCallbackResponse = ((CouponSubmitTask) callbackResponse);
                        CircularProgressButton button = v.getRootView().findViewById(R.id.processCouponButton);
                        // The progress button returns to its normal shape with the green
                        // background and stays disabled until a text or focus change runs
                        // updateCouponStatus again.
                        button.revertAnimation();
                        button.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.rounded_button_green));
                        button.setEnabled(false);
                        TextView errorView = v.getRootView().findViewById(R.id.errorMessage);

                        // Codes other than −1, 1, 2 and 3 reach the default branch, which shows
                        // the same message as code 1.
                        switch (currentCallbackResponse.getErrorCode()) {
                            case -1:
                                // Network problems happened
                                errorView.setText(getResources().getString(R.string.network_error_occurred));
                                errorView.setVisibility(View.VISIBLE);

                                break;
                            case 1:
                                // Unexpected error
                                errorView.setText(getResources().getString(R.string.coupon_failed_unexpected_error));
                                errorView.setVisibility(View.VISIBLE);

                                break;

                            case 2:
                                // Coupon code is invalid or has expired
                                errorView.setText(getResources().getString(R.string.coupon_invalid_or_expired));
                                errorView.setVisibility(View.VISIBLE);

                                break;

                            case 3:
                                // Too many failed attempts
                                errorView.setText(getResources().getString(R.string.coupon_too_many_failed_attempts));
                                errorView.setVisibility(View.VISIBLE);

                                break;

                            default:
                                // Unknown error
                                errorView.setText(getResources().getString(R.string.coupon_failed_unexpected_error));
                                errorView.setVisibility(View.VISIBLE);
                                break;
                        }

                    }

                });


            }

            @Override
            public void onSuccess(final Object callbackResponse) {

                if (getActivity() == null) {
                    return;
                }
                // after loading data, refresh UI on main thread
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {

                        Analytics.logEvent("'Get the discount' inside Coupon dialog", null, "Coupon info retrieved. Purchase with coupon buttons shown");

                        // The submit button is stopped and removed, and the title switches to the
                        // discounted-price text before the purchase buttons are built.
                        CircularProgressButton button = rootView.findViewById(R.id.processCouponButton);
                        button.stopAnimation();
                        button.setVisibility(View.GONE);
                        couponDialogTitle.setText(R.string.buy_at_discounted_price);

                        CouponData couponData = ((CouponSubmitTask) callbackResponse).getCouponData();

                        // Fill up the buttons container
                        LinearLayout purchButtonsContainer = rootView.findViewById(R.id.purchButtonsContainer);

                        // prepareCouponPurchase runs once, and only when the coupon lists at least
                        // one edition key; it runs even if every key is skipped below.
                        if (Integer.valueOf(couponData.getPurchCardEditionKeys().size()) > 0) {

                            AppController.getInstance().getBottomNavigationActivity().prepareCouponPurchase();

                        }

                        // Each key is looked up as an edition, then the edition's card key as a
                        // card. A missing edition or card skips that key without a button, so
                        // there can be fewer buttons than keys.
                        for (String editionKey : couponData.getPurchCardEditionKeys()) {

                            // Obtain card and edition
                            CardEditions currentEdition = AppController.getInstance().catalog.getCardEditions().get(editionKey);
                            if (null == currentEdition) {
                                continue;
                            }
                            String cardKey = currentEdition.getCardKey();
                            Cards currentCard = AppController.getInstance().catalog.getCards().get(cardKey);
                            if (null == currentCard) {
                                continue;
                            }

                            // prepare colors
                            String inactivePurchTint = currentCard.getInactivePurchTint();
                            // With no card tint, colorPrimary's ARGB int becomes a hex string; for
                            // example 0xFF6200EE gives "#ff6200ee", which Color.parseColor reads
                            // as #AARRGGBB.
                            if (null != inactivePurchTint && ! inactivePurchTint.equals("")) {
                                // use card specified color
                            } else {
                                // use colorPrimary
                                inactivePurchTint = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorPrimary));
                            }

                            // Obtain translation for the edition name
                            String editionNameKey = currentEdition.getNameStringKey();
                            StringContents editionNameStringContainer = AppController.getInstance().catalog.getStringContents().get(editionNameKey);
                            String currentEditionNameTranslation = editionNameStringContainer.getActiveTranslationText();

                            double originalAmount = currentEdition.getPrice();
                            // The discounted price comes from the coupon data applied to the
                            // edition price, and both amounts are then put into format strings
                            // from resources.
                            double discountedAmount = couponData.getDiscountedPrice(originalAmount);

                            // Inflated with no parent, so the view has no LayoutParams until
                            // addView below gives it default LinearLayout params.
                            View couponPurchaseButtonLayout = couponViewinflater.inflate(R.layout.coupon_purchase_button, null);
                            String purchaseNowString = String.format(getContext().getString(R.string.purchase_now_for_format), discountedAmount);
                            TextView couponPurchaseButtonTextView = couponPurchaseButtonLayout.findViewById(R.id.couponPurchaseButtonTextView);
                            couponPurchaseButtonTextView.setText(purchaseNowString);

                            TextView cardAndOriginalPriceTextView = couponPurchaseButtonLayout.findViewById(R.id.cardAndOriginalPriceTextView);
                            String cardAndOriginalPrice = String.format(getContext().getString(R.string.card_and_original_price), currentEditionNameTranslation, originalAmount);
                            cardAndOriginalPriceTextView.setTextColor(Color.parseColor(inactivePurchTint));
                            cardAndOriginalPriceTextView.setText(cardAndOriginalPrice);
                            TextView discountAndAmountTextView = couponPurchaseButtonLayout.findViewById(R.id.discountAndAmountTextView);
                            String discountAmount = couponData.getDiscountAmountString();
                            discountAndAmountTextView.setText(String.format(getContext().getString(R.string.discount_and_amount), discountAmount));
                            // mutate() gives this drawable its own state, so recoloring its
                            // children does not change other uses of purple_rounded_button. Child
                            // 0 is the selected state and child 1 the normal state.
                            Drawable clonedBackgroundDrawable = getResources().getDrawable(R.drawable.purple_rounded_button).mutate();
                            StateListDrawable clonedSelectableBackground = (StateListDrawable)clonedBackgroundDrawable;
                            DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) clonedSelectableBackground.getConstantState();
                            Drawable[] children = containerState.getChildren();
                            GradientDrawable clonedSelectedItemDrawable = (GradientDrawable)children[0]; // first state drawable
                            GradientDrawable clonedNormalItemDrawable = (GradientDrawable)children[1]; // second state drawable

                            clonedNormalItemDrawable.setColor(Color.parseColor(inactivePurchTint));
                            // The selected state is the tint blended 30 % toward black. Example:
                            // #FF8040 has each channel scaled by 0.7 and truncated: 255→178,
                            // 128→89, 64→44, giving #B2592C.
                            int colorDimmed = ColorUtils.blendARGB(Color.parseColor(inactivePurchTint), Color.BLACK, 0.3f);
                            clonedSelectedItemDrawable.setColor(colorDimmed);

                            LinearLayout couponPurchaseButton = couponPurchaseButtonLayout.findViewById(R.id.couponPurchaseButton);
                            couponPurchaseButton.setBackground(clonedSelectableBackground);

                            purchButtonsContainer.addView(couponPurchaseButtonLayout);

                            // The stroked block background is added only when the coupon covers
                            // more than one edition.
                            if (couponData.getPurchCardEditionKeys().size() > 1) {
                                // multiple purchases coupon - border buttons!
                                Drawable edgedBackgroundDrawable = getResources().getDrawable(R.drawable.coupon_block_stroked);
                                couponPurchaseButtonLayout.setBackground(edgedBackgroundDrawable);
                            }

                            // After a successful coupon the code field becomes read-only, so the
                            // code cannot be changed.
                            couponTextView.setFocusable(false);
                            couponTextView.setKeyListener(null);

                            // The edition, coupon data and translated name are stored as view
                            // tags, and the click listener reads them back from the clicked view.
                            couponPurchaseButton.setTag(R.id.purchasableCardEditionTag, currentEdition);
                            couponPurchaseButton.setTag(R.id.couponDataTag, couponData);
                            couponPurchaseButton.setTag(R.id.purchasableCardEditionNameTag, currentEditionNameTranslation);

                            // add top margin to each purchase button
                            LinearLayout.LayoutParams couponPurchaseButtonLayoutParams = (LinearLayout.LayoutParams)couponPurchaseButtonLayout.getLayoutParams();
                            couponPurchaseButtonLayoutParams.setMargins(0, 24, 0, 0);
                            couponPurchaseButtonLayout.setLayoutParams(couponPurchaseButtonLayoutParams);

                            couponPurchaseButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View couponPurchaseButtonView) {

                                    // The dialog is dismissed before the analytics event and the
                                    // purchase start, which go through the bottom navigation
                                    // activity.
                                    CouponBottomDialogFragment.this.dismiss(); // close this coupon dialog

                                    String analyticsTitle = "Purchase '"+(String)couponPurchaseButtonView.getTag(R.id.purchasableCardEditionNameTag) + "' with Coupon";

                                    Analytics.logEvent(analyticsTitle, null, "button clicked");

                                    CardEditions purchasableCardEdition = (CardEditions) couponPurchaseButtonView.getTag(R.id.purchasableCardEditionTag);
                                    CouponData couponData = (CouponData) couponPurchaseButtonView.getTag(R.id.couponDataTag);

                                    // start the purchase of the edition with the coupon
                                    AppController.getInstance().getBottomNavigationActivity().purchaseWithCoupon(purchasableCardEdition, couponData, analyticsTitle);
                                }
                            });
                        }
                    }
                });
            }
        });
        // The task starts first; the progress animation is then started on the submit button,
        // which must be a CircularProgressButton in the layout. The callbacks later revert or stop
        // it.
        couponSubmitTask.execute();

        CircularProgressButton button = v.getRootView().findViewById(R.id.processCouponButton);
        button.startAnimation();

    }

}
