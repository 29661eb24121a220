/*
 * Builds the membership tab in one of three states taken from the shared membership: active
 * member, expired member, or non-member. Each state has its own container in the same layout, and
 * that container is shown while the other two are hidden. onCreateView picks the state and calls
 * one populate method, which fills the headers from catalog text. For the expired and non-member
 * states, it also appends one row per purchasable card, each with a tinted buy button that opens
 * the checkout web view. redeemCoupon opens checkout for the first card edition a coupon grants,
 * and refreshFragment detaches and re-attaches the fragment so onCreateView runs again against
 * current membership state.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.CardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.Cards;
import com.pelnovel.winecard.common.datamodel.catalog.CouponData;
import com.pelnovel.winecard.common.datamodel.catalog.Fragments;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.PurchasedCardEditions;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.CustomTypefaceSpan;
import com.pelnovel.winecard.connections.operations.ActivationCallback;
import com.pelnovel.winecard.connections.operations.CouponSubmitTask;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.discounts.DiscountsTableFragment;

import text.StringUtils;
import helpers.ListViewHelper;
import analytics.Analytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MembershipFragment extends LifecycleLogFragment {

    /**
     * Holds the result of the last fine-location permission check made by updateLocationReminder;
     * nothing in this class reads it back.
     */
    boolean gpsPermissionGranted = false;

    /**
     * Set in onCreateView; updateLocationReminder, which is also called from onResume, searches
     * this view for the reminder alert and does nothing while it is null.
     */
    View rootView = null;

    /**
     * The container id handed out by getPageContainerId.
     */
    private int mContainer = R.id.membershipRootContainer;

    /**
     * Has an empty body; onCreateView calls it first, before inflating the layout.
     */
    public void prepareLayout() {
    }

    /**
     * Passes the membership layout id to the superclass; onCreateView below also inflates that
     * layout explicitly.
     */
    public MembershipFragment(){
        super(R.layout.membership_fragment);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Picks exactly one of the three containers to show, and populates only that one. An expired
     * member is one whose membership is inactive, whose member record exists and who is not
     * blocked. An active member has an active membership, an existing record and is not blocked.
     * Every other case falls through to the non-member view, including a null member record or a
     * blocked member whatever their membership flag. Each branch also records the matching
     * user_type property in Firebase Analytics.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup rootContainer, Bundle savedInstanceState) {
        prepareLayout();
         rootView = inflater.inflate(R.layout.membership_fragment, null);

        ScrollView sv = rootView.findViewById(R.id.membershipScrollView);
        // Hands the scroll view to ListViewHelper before any content is added; what the helper
        // sets up is outside this class.
        ListViewHelper.setUp(sv);

        LinearLayout loggedInContainer = rootView.findViewById(R.id.loggedInContainer);
        LinearLayout loggedOutContainer = rootView.findViewById(R.id.loggedOutContainer);
        LinearLayout membershipExpiredContainer = rootView.findViewById(R.id.membershipExpiredContainer);

        // Read once here; getMember() is called again in each condition, so the member record is
        // looked up per check rather than cached.
        boolean isMembershipActive = MembershipManager.getSharedMembership().isMembershipActive();

        if (!isMembershipActive && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked()) {
            AppController.getInstance().getFirebaseAnalytics().setUserProperty("user_type", "expired_member");
            loggedOutContainer.setVisibility(View.GONE);
            loggedInContainer.setVisibility(View.GONE);
            membershipExpiredContainer.setVisibility(View.VISIBLE);
            populateExpiredView(membershipExpiredContainer, inflater);
        } else if(isMembershipActive && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked())
        {
            AppController.getInstance().getFirebaseAnalytics().setUserProperty("user_type", "member");
            loggedOutContainer.setVisibility(View.GONE);
            loggedInContainer.setVisibility(View.VISIBLE);
            membershipExpiredContainer.setVisibility(View.GONE);
            populateLoggedInView(loggedInContainer, inflater);
        }else{
            AppController.getInstance().getFirebaseAnalytics().setUserProperty("user_type", "non_member");
            loggedInContainer.setVisibility(View.GONE);
            loggedOutContainer.setVisibility(View.VISIBLE);
            membershipExpiredContainer.setVisibility(View.GONE);
            populateLoggedOutView(loggedOutContainer, inflater);
        }

        // The caller receives rootView, the same view kept in the field for later reminder
        // updates.
        return rootView;
    }

    /**
     * Shows or hides the red, underlined location reminder according to whether
     * ACCESS_FINE_LOCATION is currently granted. It runs once when the active-member view is built
     * and again on every onResume, so granting the permission in settings hides the reminder when
     * the user comes back. The permission check uses the bottom navigation activity from
     * AppController rather than this fragment's context. When the current layout has no
     * textReminderAlert view, findViewById returns null and nothing changes.
     */
    private void updateLocationReminder() {

        if(rootView != null) {
            gpsPermissionGranted = ContextCompat.checkSelfPermission(AppController.getInstance().getBottomNavigationActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;

            TextView textReminderAlert = rootView.findViewById(R.id.textReminderAlert);
            if(textReminderAlert != null){
                if(gpsPermissionGranted){
                    textReminderAlert.setVisibility(View.GONE);
                }else{
                    // OR-ing the underline flag into the existing paint flags keeps any flags
                    // already set, such as anti-aliasing, instead of replacing them.
                    textReminderAlert.setPaintFlags(textReminderAlert.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    textReminderAlert.setTextColor(getResources().getColor(R.color.red_500));
                    textReminderAlert.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the active-member view: the salutation, catalog-driven headers, the check-in/redeem
     * reminder block, the expiry line, the duration icon, the card name and the card picture. It
     * expects the membership to have a purchased card edition, and expects both that edition and
     * its card to be present in the catalog. Those three objects are dereferenced without null
     * checks, so a missing one throws here.
     */
    private void populateLoggedInView(LinearLayout loggedInContainer, LayoutInflater inflater) {
        TextView salutationText = loggedInContainer.findViewById(R.id.salutationLoggedInTextView);
        PurchasedCardEditions pce = MembershipManager.getSharedMembership().getPurchasedCardEdition();

        RelativeLayout realContainer = loggedInContainer.findViewById(R.id.cardContainer);

        String cardEditionKey = pce.getCardEditionKey();
        CardEditions ce = AppController.getInstance().catalog.getCardEditions().get(cardEditionKey);
        String cardKey = ce.getCardKey();
        Cards c = AppController.getInstance().catalog.getCards().get(cardKey);
        String displayName = MembershipManager.getSharedMembership().getDisplayName();
        // Falls back to the literal "Member" when no display name is known; otherwise the
        // capitalized name is used, as in "Cheers Alex,".
        String displayNameCapitalized = displayName != null ? StringUtils.capitalize(displayName) : "Member";
        salutationText.setText(String.format("Cheers %s,", displayNameCapitalized));
        // Catalog text is reached in three hops: the fragment code maps to a Fragments entry, its
        // text key maps to TextContents, and that yields the active translation. A missing
        // fragment or a null translation leaves the layout's own text in place. The TextContents
        // lookup itself is not null-checked.
        Fragments greetingFragment = AppController.getInstance().catalog.getFragmentsByCode().get("membership_loggedin_salutation");
        if(greetingFragment != null){
            String greetingTextKey = greetingFragment.getTextKey();
            TextContents greetingText = AppController.getInstance().catalog.getTextContents().get(greetingTextKey);
            String greetingLocText = greetingText.getActiveTranslationText();
            if(greetingLocText != null){
                TextView greetingTextView = loggedInContainer.findViewById(R.id.welcomeHeaderLoggedInTextView);
                greetingTextView.setText(greetingLocText);
            }

        }

        Fragments mh_fragment = AppController.getInstance().catalog.getFragmentsByCode().get("membership_loggedin_header");
        if(mh_fragment != null){
            String mhTextKey = mh_fragment.getTextKey();
            TextContents mhText = AppController.getInstance().catalog.getTextContents().get(mhTextKey);
            String mhLocText = mhText.getActiveTranslationText();
            if(mhLocText != null){
                TextView mhTextView = loggedInContainer.findViewById(R.id.membershipHeaderLoggedInTextView);
                mhTextView.setText(mhLocText);
            }

        }



        // The three reminder views (title, message and alert) are looked up inside this block, not
        // in the whole container.
        ViewGroup checkinRedeemReminderSegmentedBlock = loggedInContainer.findViewById(R.id.checkinRedeemReminderSegmentedBlock);



        Fragments reminderHeader = AppController.getInstance().catalog.getFragmentsByCode().get("redeem_reminder_title");
        if(reminderHeader != null){
            String reminderTextKey = reminderHeader.getTextKey();
            TextContents reminderText = AppController.getInstance().catalog.getTextContents().get(reminderTextKey);
            String reminderLocText = reminderText.getActiveTranslationText();
            if(reminderLocText != null){
                TextView textReminderTitle = checkinRedeemReminderSegmentedBlock.findViewById(R.id.textReminderTitle);
                textReminderTitle.setText(reminderLocText);
            }
        }

        Fragments reminderMessage = AppController.getInstance().catalog.getFragmentsByCode().get("redeem_reminder_message");
        if(reminderMessage != null){
            String reminderMessageTextKey = reminderMessage.getTextKey();
            TextContents reminderMessageText = AppController.getInstance().catalog.getTextContents().get(reminderMessageTextKey);
            String reminderMessageLocText = reminderMessageText.getActiveTranslationText();
            if(reminderMessageLocText != null){
                TextView textReminderMessage = checkinRedeemReminderSegmentedBlock.findViewById(R.id.textReminderMessage);
                textReminderMessage.setText(reminderMessageLocText);
            }
        }

        Fragments reminderAlert = AppController.getInstance().catalog.getFragmentsByCode().get("redeem_reminder_alert");
        if(reminderAlert != null){
            String reminderAlertKey = reminderAlert.getTextKey();
            TextContents reminderAlertText = AppController.getInstance().catalog.getTextContents().get(reminderAlertKey);
            String reminderAlertLocText = reminderAlertText.getActiveTranslationText();
            // Appends the localized "click here to fix" string after a space, so the alert ends
            // with a call to action that the click listener below serves.
            reminderAlertLocText += " " + getResources().getString(R.string.clickHereToFix);
            

            if(reminderAlertLocText != null){
                TextView textReminderAlert = checkinRedeemReminderSegmentedBlock.findViewById(R.id.textReminderAlert);
               textReminderAlert.setText(reminderAlertLocText);
               textReminderAlert.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // The dialog is built on the bottom navigation activity wrapped in the
                       // app's dialog style. Its positive button launches the system
                       // location-source settings screen, and its negative button just cancels the
                       // dialog.
                       AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(AppController.getInstance().getBottomNavigationActivity(), R.style.RoutemotionDialog));
                       alertDialogBuilder.setTitle(R.string.gpsLocationDisabled);
                       alertDialogBuilder.setMessage(getResources().getString(R.string.textReminderAlertInDialog));
                       alertDialogBuilder.setPositiveButton("Location Settings",
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                       startActivity(i);
                                   }
                               });
                       alertDialogBuilder.setNegativeButton("Cancel",
                               new DialogInterface.OnClickListener() {
                                   public void onClick(DialogInterface dialog, int id) {
                                       dialog.cancel();
                                   }
                               });
                       AlertDialog dialog = alertDialogBuilder.create();
                       dialog.show();
                   }
               });
               // Called only after the alert has its text and listener, so the visibility decision
               // applies to a fully prepared view.
               updateLocationReminder();
            }
        }





        // Delegates drawing of the check-in/redeem blocks inside the logged-in container to the
        // membership manager, passing null as its third argument.
        MembershipManager.getSharedMembership().renderCheckinRedeemBlocks(getContext(), loggedInContainer, null);



        long membershipExpiryMills = MembershipManager.getSharedMembership().getExpirationMillis();
        String membershipExpiryText = "";
        // An expiration of 0 is treated as "no date", which leaves the expiry line empty. Any
        // other value is read as epoch milliseconds and formatted as two-digit month, two-digit
        // day and four-digit year separated by " / ".
        if(membershipExpiryMills != 0){
            Date expirationDate = new Date(membershipExpiryMills);
            SimpleDateFormat sdf = new SimpleDateFormat("MM / dd / yyyy", Locale.getDefault());
            String dateText = sdf.format(expirationDate);
            membershipExpiryText = "Expiration Date: " + dateText;
        }
        TextView expirationDateMessageTextView = loggedInContainer.findViewById(R.id.expirationDateMessageTextView);
        expirationDateMessageTextView.setText(membershipExpiryText);



        ImageView imageView = loggedInContainer.findViewById(R.id.cardEditionImageView);
        // Looked up now but used only at the end of the method; a missing picture hides the image
        // view.
        Pictures p = AppController.getInstance().catalog.getPictures().get(ce.getPictureKey());

        // Duration icon
        ImageView durationImageView = loggedInContainer.findViewById(R.id.durationImageView);

        int duration = c.getDuration();

        // Resolves a drawable named from the card's duration, so a duration of 12 looks for
        // "duration_12". getIdentifier returns 0 when no such drawable exists.
        int drwId = getContext().getResources().getIdentifier("duration_"+duration, "drawable", getContext().getPackageName());

        if(drwId != 0){
            durationImageView.setImageResource(drwId);
            durationImageView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so the surrounding
            // views do not shift when a duration has no icon.
            durationImageView.setVisibility(View.INVISIBLE);
        }


            // Clips the card container's children to its outline, so images and backgrounds inside
            // follow its outline, for example rounded corners.
            realContainer.setClipToOutline(true);


        // Unlike the non-active views, each step here is null-checked; a missing key, string entry
        // or translation leaves the layout's default name.
        String nameKey = ce.getNameStringKey();
        if(nameKey != null){
            StringContents sc = AppController.getInstance().catalog.getStringContents().get(nameKey);
            if(sc != null){
                String name = sc.getActiveTranslationText();
                if(name != null){
                    TextView name_tv = loggedInContainer.findViewById(R.id.cardLoggedInNameTextView);
                    name_tv.setText(name);

                }
            }

        }


        if(p == null){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setVisibility(View.VISIBLE);
            String imageUrl = p.fileVisualizationURL();
            // Picasso loads the visualization URL asynchronously and sets the bitmap on the view
            // when it arrives.
            Picasso.get().load(imageUrl).into(imageView);
        }
    }
    /**
     * Fills the non-member view. A "click here" link opens the login sheet, one entry opens the
     * coupon dialog and another the activation-code dialog. One purchasable card row is appended
     * per eligible card, and a button opens the discounts table.
     */
    private void populateLoggedOutView(LinearLayout loggedOutContainer, LayoutInflater inflater){

        TextView clickHere = loggedOutContainer.findViewById(R.id.clickHere);
        clickHere.setPaintFlags(clickHere.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);


        clickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes this fragment to the login sheet; the cast assumes the context is an
                // AppCompatActivity.
                LoginBottomDialogFragment.newInstance(MembershipFragment.this).show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "LoginBottomDialog");
                Analytics.logEvent("Login", null, "'Click here' to login clicked");
            }
        });

        Fragments dh = AppController.getInstance().catalog.getFragmentsByCode().get("membership_loggedout_header");

        if(dh != null){

            String dhTextKey = dh.getTextKey();
            TextContents dhText = AppController.getInstance().catalog.getTextContents().get(dhTextKey);
            String dhLocText = dhText.getActiveTranslationText();
            if(dhLocText != null){
                TextView dhTextView = loggedOutContainer.findViewById(R.id.membershipHeaderTextView);
                dhTextView.setText(dhLocText);
            }

        }

        View haveACouponContainer = loggedOutContainer.findViewById(R.id.haveACouponContainer);
        haveACouponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                // Reuses a dialog already registered under the tag and calls show only when isAdded() is
                // false, so repeated taps do not stack a second copy.
                CouponBottomDialogFragment dialogFragment = (CouponBottomDialogFragment)fragmentManager.findFragmentByTag("CouponBottomDialogFragment");
                if(dialogFragment == null) {
                    dialogFragment = CouponBottomDialogFragment.newInstance();
                }
                if(!dialogFragment.isAdded())
                {
                    dialogFragment.show(fragmentManager, "CouponBottomDialogFragment");
                    Analytics.logEvent("Coupon", null, "'Have a coupon?' button clicked");
                }

            }
        });

        View useAnActivationCodeContainer = loggedOutContainer.findViewById(R.id.useAnActivationCodeContainer);
        useAnActivationCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                // Same reuse-by-tag guard as the coupon entry above, keyed by the activation
                // dialog's own tag.
                ActivationCodeBottomDialogFragment dialogFragment = (ActivationCodeBottomDialogFragment) fragmentManager.findFragmentByTag("ActivationCodeBottomDialogFragment");
                if(dialogFragment == null) {
                    dialogFragment = ActivationCodeBottomDialogFragment.newInstance();
                }
                if(!dialogFragment.isAdded()) {
                    dialogFragment.show(fragmentManager, "ActivationCodeBottomDialogFragment");
                    Analytics.logEvent("Activation Code", null, "'Use an Activation Code' button clicked");
                }
            }
        });


        // Populate Cards
        List<Cards> cards = AppController.getInstance().catalog.getCardsSequenceOrdered();

        for(int i = 0; i < cards.size(); i++){

            Cards c = cards.get(i);

            // A card is skipped when it is marked non-purchasable, or further down when the
            // catalog has no purchasable edition for it; in both cases no row is added.
            if(c.getNonPurchasable()){
                continue;
            }


            String cardLightBackgroundColor = c.getInactiveTint();
            if (cardLightBackgroundColor == null || cardLightBackgroundColor.equals("")) {
                // A missing or empty inactive tint falls back to a fixed hex color, so
                // Color.parseColor below always receives a value. A non-empty tint that is not a
                // valid color string makes parseColor throw.
                cardLightBackgroundColor = "#e0b9cd";
            }


            String cardDarkBackgroundColor = c.getInactivePurchTint();
            if (cardDarkBackgroundColor == null || cardDarkBackgroundColor.equals("")) {
                // Builds the fallback from the primary color resource. Integer.toHexString of an
                // opaque ARGB int gives eight hex digits, so 0xFF123456 becomes "#ff123456", which
                // parseColor reads as #AARRGGBB.
                cardDarkBackgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }

            CardEditions pce = AppController.getInstance().catalog.getPurchaseableCardEditionForCard(c);

            if(pce == null){
                continue;
            }
            // Inflated without a parent, then appended at the end of the container, so each card
            // row comes after the container's existing children.
            View cardView = inflater.inflate(R.layout.card_logged_out, null);


            loggedOutContainer.addView(cardView);



            View realContainer = cardView.findViewById(R.id.cardContainer);


            // Duration icon
            ImageView durationImageView = cardView.findViewById(R.id.durationImageView);

            int duration = c.getDuration();

            int drwId = getContext().getResources().getIdentifier("duration_"+duration, "drawable", getContext().getPackageName());

            if(drwId != 0){
                durationImageView.setImageResource(drwId);
                durationImageView.setVisibility(View.VISIBLE);
            }else{
                durationImageView.setVisibility(View.INVISIBLE);
            }

            View colorBackgroundView = cardView.findViewById(R.id.cardColoredBackground);
            colorBackgroundView.setVisibility(View.VISIBLE);

            colorBackgroundView.setBackgroundColor(Color.parseColor(cardLightBackgroundColor));

               realContainer.setClipToOutline(true);


            String nameKey = pce.getNameStringKey();
            // name starts empty and is reassigned only when a translation exists. Because it is
            // reassigned, the click listener cannot capture it, so it travels to the listener
            // through a view tag instead. Here the string entry is not null-checked, so a name key
            // missing from the catalog throws.
            String name = "";
            if(nameKey != null){
               StringContents sc = AppController.getInstance().catalog.getStringContents().get(nameKey);
               String translatedName = sc.getActiveTranslationText();
               if(translatedName != null){
                   name = translatedName;
                   TextView name_tv = cardView.findViewById(R.id.cardNameTextView);
                   name_tv.setText(name);

               }

           }

            String purchaseButtonTextFormat = getContext().getString(R.string.purchase_card_format);


            // The format resource receives the card name and the edition price. The spans below
            // style the name and price only where they can be found again in the formatted text.
            String purchaseText = String.format(purchaseButtonTextFormat, name, pce.getPrice());
            Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.raleway_bold);
            CustomTypefaceSpan defaultTypefaceSpan = new CustomTypefaceSpan("",typeface);
            CustomTypefaceSpan boldTypefaceSpan = new CustomTypefaceSpan("", typeface);
            // If the name is empty, indexOf returns 0 and the span covers nothing. If the name is
            // absent from the formatted text, the result is -1 and no span is set.
            int nameIndex = purchaseText.indexOf(name);

            int nameStart = nameIndex;
            int nameEnd = nameIndex + name.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(purchaseText);
            if(nameStart != -1){
                ssb.setSpan(defaultTypefaceSpan, nameStart, nameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Rebuilds the price the way it is expected to appear, so a price of 49.5 gives
            // "$49.50". It is styled only when that exact text occurs in the formatted label. Both
            // spans are built from the same raleway_bold typeface.
            String priceString = String.format("$%.2f", pce.getPrice());
            int priceIndex = purchaseText.indexOf(priceString);
            if(priceIndex != -1){
                ssb.setSpan(boldTypefaceSpan, priceIndex, priceIndex + priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            }

            TextView purchaseButtonTextView = cardView.findViewById(R.id.purchaseButtonTextView);
            purchaseButtonTextView.setText(ssb);
            // mutate() gives this button its own drawable state, so recoloring it does not change
            // the shared resource or other cards' buttons.
            Drawable shape = getResources().getDrawable(R.drawable.purple_rounded_button).mutate();
            StateListDrawable stateListDrawable = (StateListDrawable) shape;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)stateListDrawable.getConstantState();
            Drawable[] drawableItems = drawableContainerState.getChildren();
            // Expects the state-list resource to hold at least two gradient shapes. The first is
            // treated as the selected state and gets a darker tint, and the second is the default
            // state and gets the card's dark color.
            GradientDrawable selectedRect = (GradientDrawable)drawableItems[0];
            GradientDrawable unselectedRect = (GradientDrawable)drawableItems[1];
            unselectedRect.setColor(Color.parseColor(cardDarkBackgroundColor));
            // Mixes 30% black into the color, so each RGB channel becomes 0.7 of its value; a red
            // of 200 becomes 140.
            int darkerColor = ColorUtils.blendARGB(Color.parseColor(cardDarkBackgroundColor), Color.BLACK, 0.3f);
            selectedRect.setColor(darkerColor);
            View purchButtonView = cardView.findViewById(R.id.purchaseButton);
            purchButtonView.setBackground(shape);

            // The edition and display name ride on the button as tags, and the listener reads them
            // from the clicked view rather than from the loop's locals.
            purchButtonView.setTag(R.id.purchasableCardEditionTag, pce);
            purchButtonView.setTag(R.id.purchasableCardEditionNameTag, name);


            purchButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardEditions pce = (CardEditions) v.getTag(R.id.purchasableCardEditionTag);
                    String cardName = (String) v.getTag(R.id.purchasableCardEditionNameTag);
                    // The same description string is used for the analytics event and as the
                    // checkout label, as in "Purchase 'Gold'". No coupon is passed on this path.
                    String descriptionText = "Purchase '" + cardName + "'";
                    Analytics.logEvent(descriptionText, null, "button clicked");
                    AppController.getInstance().getBottomNavigationActivity().openCheckoutWebView(pce,null, descriptionText);
                }
            });


        }

        View viewDiscountsLoggedOutButton = loggedOutContainer.findViewById(R.id.viewDiscountsLoggedOutButton);
        viewDiscountsLoggedOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToDiscounts(MembershipFragment.this);
            }
        });
    }
    /**
     * Builds the expired-member view along the same lines as the non-member view: salutation, two
     * catalog headers, coupon and activation-code entries, a renewal row per purchasable card, and
     * a discounts button.
     */
    private void populateExpiredView(LinearLayout membershipExpiredContainer, LayoutInflater inflater) {


       TextView salutationMembershipExpiredTextView =  membershipExpiredContainer.findViewById(R.id.salutationMembershipExpiredTextView);
        String displayName = MembershipManager.getSharedMembership().getDisplayName();
        // Uses the same "Cheers %s," salutation and "Member" fallback as the active view.
        String displayNameCapitalized = displayName != null ? StringUtils.capitalize(displayName) : "Member";
        salutationMembershipExpiredTextView.setText(String.format("Cheers %s,", displayNameCapitalized));

        Fragments mh_salutation = AppController.getInstance().catalog.getFragmentsByCode().get("membership_expired_salutation");
        if(mh_salutation != null){
            String mhsTextKey = mh_salutation.getTextKey();
            TextContents mhsText = AppController.getInstance().catalog.getTextContents().get(mhsTextKey);
            String mhsLocText = mhsText.getActiveTranslationText();
            if(mhsLocText != null){
                TextView mhTextView = membershipExpiredContainer.findViewById(R.id.membershipHeaderMembershipExpiredTextView);
                mhTextView.setText(mhsLocText);
            }

        }

        Fragments mh_fragment = AppController.getInstance().catalog.getFragmentsByCode().get("membership_expired_header");
        if(mh_fragment != null){
            String mhTextKey = mh_fragment.getTextKey();
            TextContents mhText = AppController.getInstance().catalog.getTextContents().get(mhTextKey);
            String mhLocText = mhText.getActiveTranslationText();
            if(mhLocText != null){
                TextView mhTextView = membershipExpiredContainer.findViewById(R.id.membershipExpiredHeaderTextView);
                mhTextView.setText(mhLocText);
            }

        }


        View haveACouponContainer = membershipExpiredContainer.findViewById(R.id.membershipExpiredHaveACouponContainer);

        // This entry creates and shows a new coupon dialog under the tag on every tap; it does not
        // first look for one already added.
        haveACouponContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CouponBottomDialogFragment.newInstance().show(((AppCompatActivity)getContext()).getSupportFragmentManager(), "CouponBottomDialogFragment");
                Analytics.logEvent("Coupon", null, "'Have a coupon?' button clicked");
            }
        });

        View useAnActivationCodeContainer = membershipExpiredContainer.findViewById(R.id.membershipExpiredUseAnActivationCodeContainer);
        useAnActivationCodeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
                // Reuses an activation dialog already registered under the tag, and calls show
                // only when it is not yet added.
                ActivationCodeBottomDialogFragment dialogFragment = (ActivationCodeBottomDialogFragment) fragmentManager.findFragmentByTag("ActivationCodeBottomDialogFragment");
                if(dialogFragment == null) {
                    dialogFragment = ActivationCodeBottomDialogFragment.newInstance();
                }
                if(!dialogFragment.isAdded()) {
                    dialogFragment.show(fragmentManager, "ActivationCodeBottomDialogFragment");
                    Analytics.logEvent("Activation Code", null, "'Use an Activation Code' button clicked");
                }
            }
        });

        // Populate Cards
        List<Cards> cards = AppController.getInstance().catalog.getCardsSequenceOrdered();


        // Same eligibility rules as the non-member loop: cards marked non-purchasable, or without
        // a purchasable edition, get no row.
        for(int i = 0; i < cards.size(); i++){

            Cards c = cards.get(i);

            if(c.getNonPurchasable()){
                continue;
            }

            String cardLightBackgroundColor = c.getInactiveTint();
            // Same fallbacks as the non-member rows: a fixed light tint, and a dark tint taken
            // from the primary color.
            if (cardLightBackgroundColor == null || cardLightBackgroundColor.equals("")) {
                cardLightBackgroundColor = "#e0b9cd";
            }


            String cardDarkBackgroundColor = c.getInactivePurchTint();
            if (cardDarkBackgroundColor == null || cardDarkBackgroundColor.equals("")) {
                cardDarkBackgroundColor = "#" + Integer.toHexString(ContextCompat.getColor(getContext(), R.color.colorPrimary));
            }

            CardEditions pce = AppController.getInstance().catalog.getPurchaseableCardEditionForCard(c);

            if(pce == null){
                continue;
            }
            View cardView = inflater.inflate(R.layout.card_logged_out, null);


            membershipExpiredContainer.addView(cardView);



            View realContainer = cardView.findViewById(R.id.cardContainer);


            // Duration icon
            ImageView durationImageView = cardView.findViewById(R.id.durationImageView);

            int duration = c.getDuration();

            int drwId = getContext().getResources().getIdentifier("duration_"+duration, "drawable", getContext().getPackageName());

            if(drwId != 0){
                durationImageView.setImageResource(drwId);
                durationImageView.setVisibility(View.VISIBLE);
            }else{
                durationImageView.setVisibility(View.INVISIBLE);
            }

            View colorBackgroundView = cardView.findViewById(R.id.cardColoredBackground);
            colorBackgroundView.setVisibility(View.VISIBLE);

            colorBackgroundView.setBackgroundColor(Color.parseColor(cardLightBackgroundColor));

            realContainer.setClipToOutline(true);


            String nameKey = pce.getNameStringKey();
            String name = "";
            if(nameKey != null){
                StringContents sc = AppController.getInstance().catalog.getStringContents().get(nameKey);
                String translatedName = sc.getActiveTranslationText();
                if(translatedName != null){
                    name = translatedName;
                    TextView name_tv = cardView.findViewById(R.id.cardNameTextView);
                    name_tv.setText(name);

                }

            }

            // The label text comes from the renew format resource instead of the purchase one. The
            // same name and price spans are applied afterwards.
            String renewButtonTextFormat = getContext().getString(R.string.renew_card_format);


            String purchaseText = String.format(renewButtonTextFormat, name, pce.getPrice());
            Typeface typeface = ResourcesCompat.getFont(getContext(), R.font.raleway_bold);
            CustomTypefaceSpan defaultTypefaceSpan = new CustomTypefaceSpan("",typeface);
            CustomTypefaceSpan boldTypefaceSpan = new CustomTypefaceSpan("", typeface);
            int nameIndex = purchaseText.indexOf(name);

            int nameStart = nameIndex;
            int nameEnd = nameIndex + name.length();
            SpannableStringBuilder ssb = new SpannableStringBuilder(purchaseText);
            if(nameStart != -1){
                ssb.setSpan(defaultTypefaceSpan, nameStart, nameEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            String priceString = String.format("$%.2f", pce.getPrice());
            int priceIndex = purchaseText.indexOf(priceString);
            if(priceIndex != -1){
                ssb.setSpan(boldTypefaceSpan, priceIndex, priceIndex + priceString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            }

            TextView purchaseButtonTextView = cardView.findViewById(R.id.purchaseButtonTextView);
            purchaseButtonTextView.setText(ssb);
            // Recolored as for the non-member rows: mutate first, then item 0 gets the tint
            // darkened by 30% black and item 1 the dark tint.
            Drawable shape = getResources().getDrawable(R.drawable.purple_rounded_button).mutate();
            StateListDrawable stateListDrawable = (StateListDrawable) shape;
            DrawableContainer.DrawableContainerState drawableContainerState = (DrawableContainer.DrawableContainerState)stateListDrawable.getConstantState();
            Drawable[] drawableItems = drawableContainerState.getChildren();
            GradientDrawable selectedRect = (GradientDrawable)drawableItems[0];
            GradientDrawable unselectedRect = (GradientDrawable)drawableItems[1];
            unselectedRect.setColor(Color.parseColor(cardDarkBackgroundColor));
            int darkerColor = ColorUtils.blendARGB(Color.parseColor(cardDarkBackgroundColor), Color.BLACK, 0.3f);
            selectedRect.setColor(darkerColor);
            View purchButtonView = cardView.findViewById(R.id.purchaseButton);
            purchButtonView.setBackground(shape);

            purchButtonView.setTag(R.id.purchasableCardEditionTag, pce);
            purchButtonView.setTag(R.id.purchasableCardEditionNameTag, name);


            purchButtonView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CardEditions pce = (CardEditions) v.getTag(R.id.purchasableCardEditionTag);
                    String cardName = (String) v.getTag(R.id.purchasableCardEditionNameTag);
                    // The analytics and checkout label still reads "Purchase '…'" for renewals.
                    String descriptionText = "Purchase '" + cardName + "'";
                    Analytics.logEvent(descriptionText, null, "button clicked");
                    AppController.getInstance().getBottomNavigationActivity().openCheckoutWebView(pce,null, descriptionText);
                }
            });


        }
        View viewDiscountsMembershipExpiredButton = membershipExpiredContainer.findViewById(R.id.viewDiscountsMembershipExpiredButton);
        viewDiscountsMembershipExpiredButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToDiscounts(MembershipFragment.this);
            }
        });

    }

    /**
     * A package-level static entry point that forwards to the private showDiscountsTable on the
     * given fragment.
     */
    static void navigateToDiscounts(MembershipFragment mf){

        mf.showDiscountsTable();
    }

    /**
     * onStart, onPause, onDestroyView, onDestroy, onSaveInstanceState, onViewCreated and onStop in
     * this class only call through to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Runs on every return to the tab. It refreshes the membership state and adapts the toolbar
     * for this fragment's class name; the cast assumes the host is a BottomNavigationActivity. It
     * then binds the manager to the current view and re-checks the location reminder. The refresh
     * does not rebuild the view: changing which container is shown needs refreshFragment.
     */
    @Override
    public void onResume() {
        super.onResume();

        MembershipManager.getSharedMembership().refreshMembershipState();

            ((BottomNavigationActivity) getActivity()).adjustToolbarForFragment(getClass().getCanonicalName(), this);
        MembershipManager.getSharedMembership().onViewBound(getView());

        updateLocationReminder();

        // getContext() can be null when the fragment is not attached; in that case the analytics
        // logging is skipped.
        Context tContext = getContext();
        if(tContext != null){

            String fragName = getClass().getSimpleName();

            // The screen name comes from a string looked up by the class's simple name,
            // "MembershipFragment". The same bundle is passed to onRestoreAppState and logged as a
            // screen_view event.
            String stringToLog = AppUtils.getStringByName(fragName, tContext);

            Bundle extraBundle = new Bundle();
            extraBundle.putString("screen_name", stringToLog);

            AppController.getInstance().onRestoreAppState(extraBundle);

            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", extraBundle);


        }
    }

    /**
     * Sets the toolbar title to the membership title string; the cast assumes the host is a
     * BottomNavigationActivity.
     */
    @Override
    public void onInitialize(){
            ((BottomNavigationActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.membership_title));
    }

    @Override
    public void onStop() {

        super.onStop();
    }


    /**
     * The id of the container inside this fragment's layout that pages opened from it (the
     * checkout web view) are added into.
     */
    public int getPageContainerId() {
        return mContainer;
    }

    /**
     * A coupon can be redeemed once this fragment is added with its view built, and only when
     * that view is not the active-member one: the logged-out and expired views are the ones
     * that offer coupons and purchases.
     */
    public boolean canRedeemCoupon() {
        return isAdded() && getView() != null && getView().findViewById(R.id.loggedInContainer).getVisibility() != View.VISIBLE;
    }

    /**
     * Submits the code through a CouponSubmitTask started with execute(). On success, the task
     * object itself comes back as the response and carries the coupon data. If the coupon grants
     * any card editions, the coupon sound plays and checkout opens for the first edition, provided
     * that edition, its card and its translated name all exist. The checkout then receives the
     * coupon data and a label such as "Purchase 'Gold' with Coupon". The failure callback only
     * posts an empty runnable.
     */
    public void redeemCoupon(String couponCode) {
        CouponSubmitTask couponSubmitTask = new CouponSubmitTask(getContext(), couponCode, new ActivationCallback() {
            @Override
            public void onSuccess(Object callbackResponse) {
                // Both callbacks switch to the UI thread through getActivity(), and do nothing
                // when the fragment is no longer attached once the task finishes.
                FragmentActivity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CouponData receivedCouponData = ((CouponSubmitTask) callbackResponse).getCouponData();
                        // Play sound
                        if(receivedCouponData.getPurchCardEditionKeys().size() > 0){
                            AppController.getInstance().getBottomNavigationActivity().playCouponSound();
                        }

                        // Open the purchase dialog


                        ArrayList<String> purchCardEditions = receivedCouponData.getPurchCardEditionKeys();
                        if(purchCardEditions != null && purchCardEditions.size() > 0){
                            // Only the first granted edition is used; any further keys in the list
                            // are ignored.
                            String pceKey = purchCardEditions.get(0);
                            if(pceKey != null){
                                CardEditions ce = AppController.getInstance().catalog.getCardEditions().get(pceKey);
                                if(ce != null){
                                    String cardKey = ce.getCardKey();
                                    Cards c = AppController.getInstance().catalog.getCards().get(cardKey);
                                    if(c != null){
                                        StringContents nameContents = AppController.getInstance().catalog.getStringContents().get(ce.getNameStringKey());
                                        String cardName = nameContents != null ? nameContents.getActiveTranslationText() : null;
                                        if(cardName != null){
                                            String purchaseDescriptionAsString = "Purchase '" + cardName + "' with Coupon";
                                            AppController.getInstance().getBottomNavigationActivity().openCheckoutWebView(ce, receivedCouponData, purchaseDescriptionAsString);
                                        }
                                    }

                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(Object errorObject) {
                FragmentActivity activity = getActivity();
                if(activity == null){
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });
        couponSubmitTask.execute();
    }

    /**
     * Needs a built view, because getView() is dereferenced directly. The scroll is posted to the
     * scroll view's message queue so it runs after the current layout work, then goes all the way
     * to the bottom, toward the appended card rows. The dialog that follows has a single OK button
     * whose listener does nothing beyond closing it.
     */
    public void showBecomeMemberDialog() {
        ScrollView scrollView = getView().findViewById(R.id.membershipScrollView);
        scrollView.post(new Runnable() {
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
        AlertDialog.Builder ab = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RoutemotionDialog));
        ab.setTitle(R.string.become_a_member)
                .setMessage(R.string.select_your_card_and_proceed)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                            }
                        });
        ab.show();
    }

    /**
     * Uses the bottom navigation activity's fragment manager. It asks for the view to be rebuilt
     * so onCreateView runs again and re-chooses between the active, expired and non-member
     * containers using current membership state.
     */
    public void refreshFragment() {
        FragmentManager fragmentManager = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager();

        boolean stateSaved = fragmentManager.isStateSaved();
        boolean stateIsLost = isDetached();
        // Committing after the state has been saved throws, so in that case, or when isDetached() is true,
        // the refresh is skipped and only a Crashlytics log is written.
        if (stateSaved || stateIsLost) {
            FirebaseCrashlytics.getInstance().log("Fragment manager was destroyed. We couldn't commit the transaction!");
        } else {
            // Detach and re-attach this fragment so its view is rebuilt
            fragmentManager.executePendingTransactions();
            // executePendingTransactions first runs anything already queued. Each commitNow then
            // completes synchronously, so the detach finishes, destroying the view, before the
            // attach creates it again.
            fragmentManager.beginTransaction().detach(this).commitNow();
            fragmentManager.beginTransaction().attach(this).commitNow();
        }
    }

    /**
     * Replaces whatever is in the activity's page container (not this fragment's own container)
     * with a new discounts table. The transaction is added to the back stack under the table's
     * class name, so Back returns to the membership screen.
     */
    private void showDiscountsTable() {

        // Now we need to swap the fragments out in the container now
        DiscountsTableFragment dtf = new DiscountsTableFragment(R.id.page_container);
        FragmentManager fragmentManager = ((AppCompatActivity)getContext()).getSupportFragmentManager();
        FragmentTransaction fragmentManagerTransaction = fragmentManager.beginTransaction();


        // sets the slide animations
        fragmentManagerTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);

        fragmentManagerTransaction.replace(R.id.page_container, dtf);

        fragmentManagerTransaction.addToBackStack(DiscountsTableFragment.class.getCanonicalName());
        fragmentManagerTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // commit() is asynchronous, so the swap happens on a later main-thread pass rather than
        // before this method returns.
        fragmentManagerTransaction.commit();

    }


}
