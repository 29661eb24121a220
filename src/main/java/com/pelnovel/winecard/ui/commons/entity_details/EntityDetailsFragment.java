/*
 * Builds a detail screen for one catalog location passed in as a serialized SensibleLocationsBase,
 * and tints titles, icons, stars and borders with the color of the location's entity type.
 * onCreateView reads the location's fields, most of them through getters looked up by name, and
 * fills in pictures, distance, rating, address, discounts, amenities and specialties, description,
 * expert tips and the comment section. It also keeps the name, phone, website and coordinates in
 * fields for the bottom navigation listener to use later. MembershipManager's membership state
 * decides whether discounts invite the user to join, list the offers, or give way to check-in and
 * redeem blocks, and whether comments are open. onResume keeps the host activity's bottom menu
 * hidden and logs a screen view, and reattach detaches and re-attaches the fragment so the whole
 * view is rebuilt.
 */
package com.pelnovel.winecard.ui.commons.entity_details;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.ColorUtils;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.denzcoskun.imageslider.ImageSlider;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.chip.ChipGroup;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.Amenities;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.Discounts;
import com.pelnovel.winecard.common.datamodel.catalog.EntityTypes;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.RedeemButtonStates;
import com.pelnovel.winecard.common.datamodel.catalog.Regions;
import com.pelnovel.winecard.common.datamodel.catalog.Specialties;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.AutoResizeTextView;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import analytics.Analytics;
import app.config.AppConfig;

/**
 * The AnimationListener callbacks have empty bodies. The fields below are set during onCreateView
 * and read later by the navigation listener, getEntityName, bindDiscounts and onResume.
 */
public class EntityDetailsFragment extends LifecycleLogFragment implements Animation.AnimationListener {
    /**
     * Inflated layout, kept so that bindDiscounts and onResume can look up views after
     * onCreateView returns. onResume dereferences it directly, so it relies on onCreateView having
     * run first.
     */
    private View rootView;
    /**
     * Values copied out of the location in onCreateView. Name, phone, website and coordinates feed
     * the bottom navigation actions, and the name also goes into the screen_view event. They keep
     * their defaults (null or 0.0) if the arguments hold no location, or if a reflective lookup
     * fails before they are assigned.
     */
    private String entityKey;
    private String entityName;
    private String entityPhone;
    private String entityWebsiteUrl;
    private double latitude;
    private double longitude;
    private List<String> commentKeys;

    /**
     * Packs the location and the id of the container that later receives the web view fragment
     * into the arguments Bundle, so both are available again whenever the fragment reads its
     * arguments.
     */
    public static EntityDetailsFragment newInstance(SensibleLocationsBase entity, int rootContainerId) {

        Bundle params = new Bundle();
        params.putSerializable("selectedEntity", entity);
        params.putInt("rootContainerId", rootContainerId);

        EntityDetailsFragment res = new EntityDetailsFragment();
        res.setArguments(params);

        return res;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.entity_details_fragment, container, false);

        BottomNavigationView bottomNavigationMenuView = rootView.findViewById(R.id.entityDetailBottomMenu);
        // The listener is a field with an initializer, so it already exists when onCreateView
        // wires it here.
        bottomNavigationMenuView.setOnNavigationItemSelectedListener(bottomNavigationViewItemSelectedListener);

        // Disable selection by default (it doesn't make sense)
        bottomNavigationMenuView.getMenu().getItem(0).setCheckable(false);
        bottomNavigationMenuView.getMenu().getItem(1).setCheckable(false);
        bottomNavigationMenuView.getMenu().getItem(2).setCheckable(false);

        /* Setting click listener to become a member button */
        View becomeAMemberAction = rootView.findViewById(R.id.becomeAMemberContainer);
        // The join tile gets a click handler when membership is inactive, no member is loaded, or
        // the member is blocked; otherwise it is removed with GONE. The same three-part test is
        // repeated for discounts and comments, so a user who sees this tile also gets the join
        // wording on discounts and the locked comment view.
        if (!MembershipManager.getSharedMembership().isMembershipActive() || MembershipManager.getSharedMembership().getMember() == null || MembershipManager.getSharedMembership().getMember().isBlocked()) {
            becomeAMemberAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Analytics.logEvent("Become a member", null,"button clicked");
                    AppController.getInstance().getBottomNavigationActivity().openBecomeAMember();
                }
            });
        } else {
            becomeAMemberAction.setVisibility(View.GONE);
        }

        // Disable bottom menu
        AppController.getInstance().getBottomNavigationActivity().setBottomMenuVisible(false);
        AppController.getInstance().getBottomNavigationActivity().setBottomMenuEnabled(false);

        Button backBtn = rootView.findViewById(R.id.entityDetailsBackButton);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back is handed to the host activity instead of being handled by this fragment.
                AppController.getInstance().getBottomNavigationActivity().onBackPressed();
            }
        });


        // Only the three reflection exceptions are caught. When one occurs, the stack trace is
        // printed, the remaining setup is skipped, and the partly filled rootView is still
        // returned with the listeners above already attached.
        try {
            // Get catalog
            Catalog catalog = AppController.getInstance().catalog;

            // A null location leaves the layout as inflated, apart from the listeners set above.
            SensibleLocationsBase entity = (SensibleLocationsBase) getArguments().getSerializable("selectedEntity");
            if (entity != null) {
                // Get parameters to lookup correct language version
                Class<?> entityClass = entity.getClass();
                // The entity type is found by the runtime class's simple name. A null result keeps
                // the defaults above: black, the Winery label and the missing_icon drawable name.
                EntityTypes entityType = catalog.getEntityTypeByClassNamePl(entityClass.getSimpleName());

                String typeNameStrKey = "Winery";
                String typeIconStrKey = "missing_icon";
                String hexColor = "#000000"; // Default color if not found
                if (entityType != null) {
                    if (entityType.getPrimaryColor() != null) {
                        // Prefixes a hash to the stored color, so a value such as 8B0000 becomes
                        // #8B0000, a form Color.parseColor accepts.
                        hexColor = String.format("#%s", entityType.getPrimaryColor());
                    }

                    String nameTemp = entityType.getName();
                    if (nameTemp == null) {
                        nameTemp = "";
                    }
                    // The label shown beside the type icon comes from getStringResourceByName
                    // applied to the type name.
                    typeNameStrKey = getStringResourceByName(nameTemp);

                    String iconTemp = entityType.getNameUnder();
                    if (iconTemp == null) {
                        iconTemp = "missing";
                    }
                    // The icon drawable name is the type's nameUnder plus _icon; for example,
                    // winery gives winery_icon, and a null nameUnder gives missing_icon.
                    typeIconStrKey = String.format("%s_icon", iconTemp);
                }

                // Converting Hex color to int (Android method format)
                int segmentColorNumberForm = Color.parseColor(hexColor);

                // getKey, the coordinates and the distance are called directly on
                // SensibleLocationsBase. Every other value is read through a public no-argument
                // getter that getMethod finds by name on the runtime class. Each location class
                // therefore needs all the getters below, with return types matching the casts; a
                // missing one throws NoSuchMethodException and ends setup at that point.
                Method method;

                entityKey = ((SensibleLocationsBase) entity).getKey();

                method =  entityClass.getMethod("getName");
                entityName = (String) method.invoke(entity);

                method =  entityClass.getMethod("getPhone");
                entityPhone = (String) method.invoke(entity);

                method =  entityClass.getMethod("getWebsiteUrl");
                entityWebsiteUrl = (String) method.invoke(entity);

                latitude =  ((SensibleLocationsBase) entity).getLatitude();
                longitude =  ((SensibleLocationsBase) entity).getLongitude();

                method =  entityClass.getMethod("getCommentKeys");
                commentKeys = (List<String>) method.invoke(entity);

                method =  entityClass.getMethod("getDiscountKeys");
                List<String> discountKeys = (List<String>) method.invoke(entity);

                method =  entityClass.getMethod("getExpertTipTextKey");
                String expertTipTextKey = (String) method.invoke(entity);

                method =  entityClass.getMethod("getDescriptionTextKey");
                String descriptionTextKey = (String) method.invoke(entity);

                method =  entityClass.getMethod("getAddress");
                String address = (String) method.invoke(entity);

                method =  entityClass.getMethod("getAmenityKeys");
                List<String> amenityKeys = (List<String>) method.invoke(entity);

                method =  entityClass.getMethod("getSpecialtyKeys");
                List<String> specialtyKeys = (List<String>) method.invoke(entity);

                method =  entityClass.getMethod("getRegionKey");
                String regionKey = (String) method.invoke(entity);

                method =  entityClass.getMethod("getReview0To5VoteAvg");
                // The result is cast to Double and unboxed, so the getter must return a Double or
                // a double, which invoke boxes.
                double review0To5VoteAvg =  (Double) method.invoke(entity);

                method =  entityClass.getMethod("getPictureKeys");
                // The result is cast to ArrayList, not just List, so the getter must return that
                // concrete type.
                ArrayList<String> entityPicturesKeys = (ArrayList<String>) method.invoke(entity);

                if (entityPicturesKeys != null) {

                    ImageSlider imageSlider = rootView.findViewById(R.id.entityPicturesSlider);
                    ArrayList<SlideModel> imageList = new ArrayList<>(); // Create image list

                    // Picture keys with no catalog entry are skipped, and each slide gets an empty
                    // title. The slider keeps its inflated state unless at least one picture
                    // resolves.
                    for (String entityPictureKey : entityPicturesKeys) {
                        Pictures picture = AppController.getInstance().catalog.getPictures().get(entityPictureKey);
                        if (picture != null) {
                            String imgUrl = picture.fileVisualizationURL();
                            imageList.add(new SlideModel(imgUrl, "", null));
                        }
                    }

                    if (!imageList.isEmpty()) {
                        imageSlider.setImageList(imageList, ScaleTypes.FIT);
                    }
                }

                TextView entityNameTitle = rootView.findViewById(R.id.entityNameTitle);
                entityNameTitle.setText(entityName);
                entityNameTitle.setTextColor(segmentColorNumberForm);

                TextView entityRegionName = rootView.findViewById(R.id.entityRegionName);
                // A region key with no catalog entry leaves the text as inflated, while a null key
                // clears it.
                if (regionKey != null) {
                    Regions region = AppController.getInstance().catalog.getRegions().get(regionKey);
                    if (region != null) {
                        entityRegionName.setText(region.getName());
                    }
                } else {
                    entityRegionName.setText("");
                }

                ImageView entityTypeIcon = rootView.findViewById(R.id.entityTypeIcon);
                String iconsResourceItentifier = typeIconStrKey;
                // getIdentifier resolves the drawable by name at runtime and returns 0 when no
                // drawable has that name.
                int resId = getContext().getResources().getIdentifier(iconsResourceItentifier, "drawable", getContext().getPackageName());
                entityTypeIcon.setImageResource(resId);
                ImageViewCompat.setImageTintList(entityTypeIcon, ColorStateList.valueOf(segmentColorNumberForm));

                TextView entityTypeTextView = rootView.findViewById(R.id.entityTypeTextView);
                entityTypeTextView.setText(typeNameStrKey);
                entityTypeTextView.setTextColor(segmentColorNumberForm);

                ImageView entityDistanceIcon = rootView.findViewById(R.id.entityDistanceIcon);
                entityDistanceIcon.setImageResource(R.drawable.distance_icon_winery);
                ImageViewCompat.setImageTintList(entityDistanceIcon, ColorStateList.valueOf(segmentColorNumberForm));

                // Showing entity distance from your position if user is within an area available in the APP
                View entityDistanceContainerLayout = rootView.findViewById(R.id.entityDistanceContainerLayout);
                TextView entityDistanceMilesTextView = rootView.findViewById(R.id.entityDistanceMilesTextView);
                // Distance shows only while LocationService reports that the user is inside a root
                // area for this session and the location's distance is not NaN. Otherwise the text
                // and icon become INVISIBLE, which keeps their space in the layout.
                if (LocationService.getInsideARootAreaInThisAppSession() != null) {
                    double entityDistance = ((SensibleLocationsBase) entity).getDistanceFromCurrentLocationMiles();
                    if (!Double.isNaN(entityDistance)) {
                        entityDistanceContainerLayout.setVisibility(View.VISIBLE);
                        // Below 150 times AppConfig.kMetersToMiles the label reads You're here.
                        // Otherwise the format is picked in order: one decimal by default, none
                        // from 10 miles up, and yards below 1 mile at 1760 yards per mile. For
                        // example, 3.46 shows 3.5 Miles, 12.4 shows 12 Miles and 0.5 shows 880
                        // Yards.
                        if (entityDistance < AppConfig.kMetersToMiles * 150) {
                            entityDistanceMilesTextView.setText("You're here");
                        } else {
                            String unitsStr = "%2.1f Miles";
                            if (entityDistance >= 10.0) {
                                unitsStr = "%2.0f Miles";
                            }
                            if (entityDistance < 1.0) {
                                unitsStr = "%2.0f Yards";
                                entityDistance = entityDistance * 1760;
                            }
                            entityDistanceMilesTextView.setText(String.format(unitsStr, entityDistance));
                        }
                        entityDistanceMilesTextView.setTextColor(segmentColorNumberForm);
                    } else {
                        entityDistanceMilesTextView.setVisibility(View.INVISIBLE);
                        entityDistanceIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    entityDistanceMilesTextView.setVisibility(View.INVISIBLE);
                    entityDistanceIcon.setVisibility(View.INVISIBLE);
                }

                RatingBar ratingStars = rootView.findViewById(R.id.entityStarsRating);
                // Only a positive average shows the stars; an average of 0 or less removes the bar
                // with GONE.
                if (review0To5VoteAvg > 0) {
                    ratingStars.setVisibility(View.VISIBLE);
                    ratingStars.setRating((float)review0To5VoteAvg);
                    ColorStateList startsTintColor = ColorStateList.valueOf(segmentColorNumberForm);
                    ratingStars.setProgressTintList(startsTintColor);
                } else {
                    ratingStars.setVisibility(View.GONE);
                }

                TextView entityAddress = rootView.findViewById(R.id.entityAddress);
                entityAddress.setText(address);

                // Show offers included into membership
                Boolean showBecomeMemberButton = false;
                Boolean getInitButtonsInside = false;
                if (discountKeys != null && discountKeys.size() > 0) {
                    if (MembershipManager.getSharedMembership().isMembershipActive() && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked()) {
                        getInitButtonsInside = true;
                        // Get current geo-location entity keys
                        ArrayList<String> currentEntitiesKeys = LocationService.getInOneOfTheseEntityKeysNow();
                        // The match is made by entity key against the keys LocationService reports
                        // for the current position.
                        if (currentEntitiesKeys.size() > 0 && currentEntitiesKeys.contains(((SensibleLocationsBase) entity).getKey())) {
                            // We are currently into the discount location, we show active checkin / redeem buttons
                            getInitButtonsInside = false;
                            MembershipManager.getSharedMembership().renderCheckinRedeemBlocks(getContext(), rootView, (SensibleLocationsBase) entity);
                        }
                    } else {
                        showBecomeMemberButton = true;
                    }
                }

                if (getInitButtonsInside || showBecomeMemberButton == true) {

                    // Clear Check-in/redeeem buttons container
                    ViewGroup outerRedeemCheckinContainer =  rootView.findViewById(R.id.checkinRedeemRootBlock);
                    // Previously inserted check-in or redeem views are cleared, so in these two
                    // states only the offer list shows.
                    ViewGroup checkinRedeemInsertionContainer = (ViewGroup) outerRedeemCheckinContainer.findViewById(R.id.checkinRedeemInsertionContainer);
                    if (checkinRedeemInsertionContainer != null) {
                        checkinRedeemInsertionContainer.removeAllViews();
                    }

                    // Color membership card logo
                    ImageView membershipCardInButtonLogo = rootView.findViewById(R.id.membershipCardInButton);
                    ImageViewCompat.setImageTintList(membershipCardInButtonLogo, ColorStateList.valueOf(segmentColorNumberForm));

                    // Change texcolor to "become a MEMBER" text
                    TextView becomeMembersTextColor1 = rootView.findViewById(R.id.becomeAMemberTextView);
                    becomeMembersTextColor1.setTextColor(segmentColorNumberForm);

                    // Color top bar
                    AutoResizeTextView topBarTitle = rootView.findViewById(R.id.entityDiscountBecomeAMemberTopBar);

                    // For example, one discount for a non-member reads Become a member to access
                    // this offer, while three discounts for a member away from the place read
                    // Enjoy these offers when you visit.
                    String offersString = "this offer";
                    if (discountKeys.size() > 1) {
                        offersString = "these offers";
                    }

                    if (showBecomeMemberButton) {
                        offersString = String.format("Become a member to access %s", offersString);
                    } else {
                        offersString = String.format("Enjoy %s when you visit", offersString);
                    }
                    topBarTitle.setText(offersString);
                    topBarTitle.setBackgroundColor(segmentColorNumberForm);

                    // For costuming the 'become a member button'
                    Drawable costumableBecomeAMemberSelector = getResources().getDrawable(R.drawable.rounded_button_purple_stroked);
                    StateListDrawable stateListDrawable =  (StateListDrawable) costumableBecomeAMemberSelector;
                    DrawableContainer.DrawableContainerState drawableContainerState =     (DrawableContainer.DrawableContainerState) stateListDrawable.getConstantState();
                    Drawable[] children = drawableContainerState.getChildren();
                    // Selectable item for the color selector
                    GradientDrawable selectable =  (GradientDrawable) children[0];
                    GradientDrawable unselectable = (GradientDrawable) children[1];
                    selectable.setStroke(6, ColorUtils.blendARGB(segmentColorNumberForm, Color.BLACK, 0.3f));
                    unselectable.setStroke(3, segmentColorNumberForm);
                    becomeAMemberAction.setBackground(costumableBecomeAMemberSelector);

                    // Show discount block
                    View entityDiscountContainerContainer = rootView.findViewById(R.id.entityDiscountDetailsContainer);
                    entityDiscountContainerContainer.setVisibility(View.VISIBLE);
                    entityDiscountContainerContainer.setOutlineProvider(ViewOutlineProvider.BOUNDS);
                    entityDiscountContainerContainer.setClipToOutline(false);

                    // Tapping anywhere on the discount block presses and clicks the join tile.
                    // That tile only gets a click listener in the non-member branch at the top, so
                    // for a valid member callOnClick finds no listener and nothing opens.
                    entityDiscountContainerContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            becomeAMemberAction.setPressed(true);
                            becomeAMemberAction.callOnClick();
                        }
                    });

                    // bindDiscounts fills up to five fixed discount rows using the same type
                    // color.
                    bindDiscounts((SensibleLocationsBase)entity, discountKeys, segmentColorNumberForm);
                } else {
                    rootView.findViewById(R.id.entityDiscountDetailsContainer).setVisibility(View.GONE);
                }

                // ***** Amenities & Specialties ****
                TextView entityAmenitiesTitle = rootView.findViewById(R.id.entityAmenitiesTitle);
                entityAmenitiesTitle.setTextColor(segmentColorNumberForm);

                ChipGroup entityAmenitiesChipGroup = rootView.findViewById(R.id.entityAmenitiesChipGroup);

                // Add amenities textviews to the container element
                if ((amenityKeys != null && !amenityKeys.isEmpty()) ||
                        (specialtyKeys != null && !specialtyKeys.isEmpty())) {
                    entityAmenitiesTitle.setVisibility(View.VISIBLE);

                    if (amenityKeys != null && !amenityKeys.isEmpty()) {
                        for (String amenityKey : amenityKeys) {
                            if (amenityKey != null) {
                                Amenities amenity = AppController.getInstance().catalog.getAmenities().get(amenityKey);
                                String amenityLangKey = amenity.getNameStringKey();
                                StringContents amenityStrCont = AppController.getInstance().catalog.getStringContents().get(amenityLangKey);
                                String amenityStrText = amenityStrCont.getActiveTranslationText();
                                if (!amenityStrText.isEmpty()) {
                                    // The fragment container is passed only for layout parameters,
                                    // since attachToRoot is false; the chip group then receives
                                    // the view.
                                    TextView amenityTxtView = (TextView) inflater.inflate(R.layout.amenity_rounded_textview, container, false);
                                    amenityTxtView.setText(amenityStrText);
                                    entityAmenitiesChipGroup.addView(amenityTxtView);
                                }
                            }
                        }
                    }

                    if (specialtyKeys != null && !specialtyKeys.isEmpty()) {
                        for (String specialtyKey : specialtyKeys) {
                            if (specialtyKey != null) {
                                Specialties specialty = AppController.getInstance().catalog.getSpecialties().get(specialtyKey);
                                String specialtyLangKey = specialty.getNameStringKey();
                                StringContents specialtyStrCont = AppController.getInstance().catalog.getStringContents().get(specialtyLangKey);
                                String specialtyStrText = specialtyStrCont.getActiveTranslationText();
                                if (!specialtyStrText.isEmpty()) {
                                    TextView specialtyTxtView = (TextView) inflater.inflate(R.layout.amenity_rounded_textview, container, false);
                                    specialtyTxtView.setText(specialtyStrText);
                                    entityAmenitiesChipGroup.addView(specialtyTxtView);
                                }
                            }
                        }
                    }
                } else {
                    // Hide amenities / specialties section
                    entityAmenitiesTitle.setVisibility(View.GONE);
                }

                // ***** Entity description & Expert tips ****
                // Setting Title color
                TextView descriptionTitle = rootView.findViewById(R.id.entityDesctiptionTitle);
                descriptionTitle.setTextColor(segmentColorNumberForm);

                TextView entityDescriptionText = rootView.findViewById(R.id.entityDesctiptionText);
                if (entityDescriptionText != null) {
                    // Cleared first, so a blank or null translation leaves the text empty instead
                    // of showing the layout's text.
                    entityDescriptionText.setText("");
                    TextContents descriptionTextContents = AppController.getInstance().catalog.getTextContents().get(descriptionTextKey);
                    String descriptionText = descriptionTextContents.getActiveTranslationText();
                    if (descriptionText != null && !descriptionText.trim().isEmpty()) {
                        entityDescriptionText.setText(descriptionText);
                    }
                } else {
                    entityDescriptionText.setText("");
                    entityDescriptionText.setVisibility(View.GONE);
                }

                View entityExpertTipsContainer = rootView.findViewById(R.id.entityExpertTipsContainer);
                TextView entityExpertTipsText = rootView.findViewById(R.id.entityExpertTipsText);
                if (entityExpertTipsText != null) {
                    TextContents expertTipsTextContents = AppController.getInstance().catalog.getTextContents().get(expertTipTextKey);
                    String expertTipsText = expertTipsTextContents.getActiveTranslationText();
                    // The tips container, and the title color, appear only for a translation that
                    // is not blank; otherwise the whole container is removed with GONE.
                    if (expertTipsText != null && !expertTipsText.trim().isEmpty()) {
                        // Setting Title color
                        TextView expertTipsTitle = rootView.findViewById(R.id.entityExpertTipsTitle);
                        expertTipsTitle.setTextColor(segmentColorNumberForm);

                        entityExpertTipsText.setText(expertTipsText);
                        entityExpertTipsContainer.setVisibility(View.VISIBLE);
                    } else {
                        entityExpertTipsText.setText("");
                        entityExpertTipsContainer.setVisibility(View.GONE);
                    }
                } else {
                    entityExpertTipsText.setText("");
                    entityExpertTipsContainer.setVisibility(View.GONE);
                }

                // Preparing Comments title color
                TextView commentsTitle = rootView.findViewById(R.id.entityCommentsTitle);
                commentsTitle.setTextColor(segmentColorNumberForm);
                // If user is unauthenticated we show non-autheciated view
                // View containers
                View entityCommentsUnautenticatedContainer = rootView.findViewById(R.id.entityCommentsUnautenticatedBlock);
                View entityCommentsAuthenticatedContainer = rootView.findViewById(R.id.entityCommentsAuthenticatedBlock);
                View becomeAMemberToCommentContainer = rootView.findViewById(R.id.becomeAMemberToCommentContainer);

                // The same membership test as at the top decides whether the comment area is open
                // or shows the join prompt.
                if (MembershipManager.getSharedMembership().isMembershipActive() && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked()) {
                    entityCommentsUnautenticatedContainer.setVisibility(View.GONE);
                    entityCommentsAuthenticatedContainer.setVisibility(View.VISIBLE);

                } else {
                    becomeAMemberToCommentContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Joining from the comments area clicks the host activity's own
                            // become-a-member button through performClick, instead of calling
                            // openBecomeAMember directly.
                            AppController.getInstance().getBottomNavigationActivity().getBecomeAMemberButton().performClick();
                        }
                    });
                    entityCommentsUnautenticatedContainer.setVisibility(View.VISIBLE);
                    entityCommentsAuthenticatedContainer.setVisibility(View.GONE);
                }
            }

        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return rootView;
    }

    @Override
    public void onResume() {
        // Hiding and disabling the bottom menu is repeated on every resume, not only when the view
        // is created. The three detail actions are then unchecked, because the call action marks
        // its item checked when it dials.
        super.onResume();

        AppController.getInstance().getBottomNavigationActivity().setBottomMenuVisible(false);
        AppController.getInstance().getBottomNavigationActivity().setBottomMenuEnabled(false);
        BottomNavigationView bottomNavigationMenuView  = (BottomNavigationView) rootView.findViewById(R.id.entityDetailBottomMenu);
        if (bottomNavigationMenuView != null) {
            // Removing checked positions on navigation bar
            bottomNavigationMenuView.getMenu().getItem(0).setChecked(false);
            bottomNavigationMenuView.getMenu().getItem(1).setChecked(false);
            bottomNavigationMenuView.getMenu().getItem(2).setChecked(false);
        }

        // Hands the fragment's current view to MembershipManager each time the fragment resumes.
        MembershipManager.getSharedMembership().onViewBound(getView());

        // Update firebase
        Context context = getContext();
        if (context != null) {
            // The screen name is a string looked up by this class's simple name through AppUtils.
            // It goes into a bundle with the entity name, which is passed to onRestoreAppState and
            // logged as screen_view. Without an attached context, nothing is logged.
            String screenName = AppUtils.getStringByName(EntityDetailsFragment.this.getClass().getSimpleName(), context);

            // Analytics Events Screen
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            bundle.putString("entity_name", entityName);

            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view",
                    bundle);
        }
    }

    /**
     * The three animation callbacks do nothing; the interface is satisfied with empty bodies.
     */
    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {

    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Every branch returns false, which tells BottomNavigationView not to show the tapped item as
     * selected, so the bar behaves as three action buttons.
     */
    BottomNavigationView.OnNavigationItemSelectedListener bottomNavigationViewItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                // The web view is added on top of this fragment, not in place of it, in the
                // container id passed to newInstance. It goes on the back stack so Back returns
                // here. The four animations cover enter, exit, pop enter and pop exit.
                case R.id.website:
                    // Load web page inside the app
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(entityWebsiteUrl, entityName, "Entity Details");
                    FragmentTransaction ft = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                    ft.add(getArguments().getInt("rootContainerId"), webViewFragment);
                    ft.addToBackStack(null);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.commit();
                    return false;
                case R.id.callUsButton:
                    // ACTION_DIAL opens the dialer with the number filled in; it does not start a
                    // call.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + entityPhone));
                    getContext().startActivity(intent);
                    item.setChecked(true);
                    return false;
                case R.id.directions:
                    // Builds a navigation URI from the stored coordinates, for example
                    // q=38.5,-122.4, and limits the intent to the com.google.android.apps.maps
                    // package. startActivity throws ActivityNotFoundException when no activity in
                    // that package can handle it.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + latitude + "," + longitude);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    mapIntent.setPackage("com.google.android.apps.maps");
                    startActivity(mapIntent);
                    return false;
                default:
                    return false;
            }
        }
    };

    /**
     * The layout holds five fixed rows whose view ids end in 1 to 5. Discount number n fills the
     * rows ending in n, found by id name at runtime, and the rows after the last one are hidden.
     * For example, three discounts fill rows 1 to 3, index ends at 3, and the final loop hides
     * rows 4 and 5. Seven discounts break when index reaches 6, so the final loop starts at 7 and
     * hides nothing.
     */
    public void bindDiscounts(SensibleLocationsBase entity, List<String> discountKeys, int segmentColorNumberForm) {
        int index = 0;

        // Read once for the whole list. Here only isMembershipActive gates the used check; the
        // member object and its blocked flag are not consulted.
        Boolean membershipIsActive = MembershipManager.getSharedMembership().isMembershipActive();
        String redeemText;
        for (String discountKey: discountKeys) {
            index++;
            if (index > 5) // Hardcoded max number of discounts that can be shown
                break;
            // Each id name must exist in the layout, or getIdentifier returns 0 and findViewById
            // finds no view.
            String containerDiscountId = "entityDiscountContainer" + index; // e.g. entityDiscountContainer1, entityDiscountContainer2, ...
            String separatorViewId = "cardDisocuntSeparatorView" + index; // e.g. cardDisocuntSeparatorView1, cardDisocuntSeparatorView2, ...
            String badgeContainerViewId = "entityDiscountBadgeContainer" + index; // e.g. entityDiscountBadgeContainer1, entityDiscountBadgeContainer2, ...
            String badgeTextViewId = "entityDiscountBadgeTextView" + index; // e.g. entityDiscountBadgeTextView1, entityDiscountBadgeTextView2, ...
            String discountDescriptionTextViewId = "entityDiscountSentenceTextView" + index; // e.g. entityDiscountSentenceTextView1, entityDiscountSentenceTextView2

            int containerDiscountRes = getResources().getIdentifier(containerDiscountId, "id", getContext().getPackageName());
            int separatorViewRes = getResources().getIdentifier(separatorViewId, "id", getContext().getPackageName());
            int badgeContainerViewRes = getResources().getIdentifier(badgeContainerViewId, "id", getContext().getPackageName());
            int textDiscountViewRes = getResources().getIdentifier(badgeTextViewId, "id", getContext().getPackageName());
            int textDiscountDescriptionRes = getResources().getIdentifier(discountDescriptionTextViewId, "id", getContext().getPackageName());

            View containerDiscountView = rootView.findViewById(containerDiscountRes);

            // Changing color separator
            View separatorView = rootView.findViewById(separatorViewRes);
            View badgeContainerView = rootView.findViewById(badgeContainerViewRes);
            TextView discountBadgeTextView = rootView.findViewById(textDiscountViewRes);
            TextView discountTextView = rootView.findViewById(textDiscountDescriptionRes);
            // The separator of every filled row gets the type color at 40 percent opacity.
            separatorView.setBackgroundColor(segmentColorNumberForm);
            separatorView.setAlpha(0.4f);

            containerDiscountView.setVisibility(View.VISIBLE);

            // A row whose description view is missing from the layout is hidden together with its
            // badge.
            if (discountTextView != null) {
                Discounts discountObject = AppController.getInstance().catalog.getDiscounts().get(discountKey);
                String discountDescriptionKey = discountObject.getDescriptionStringKey();
                String discountLB = discountObject.getBadge();
                Boolean alreadyUsed = false;
                // The text stays empty when the description key is null or has no string content.
                // A string content with no active translation gives -, which also suppresses the
                // USED suffix. A discount counts as used only when membership is active and its
                // redeem state has discount type 0 with the button disabled.
                redeemText = "";
                if (discountDescriptionKey != null) {
                    if (membershipIsActive == true) {
                        RedeemButtonStates redeemStatus = MembershipManager.getSharedMembership().getRedeemButtonStates(entity, discountObject);
                        if (redeemStatus.getDiscountType() == 0 &&
                                redeemStatus.getButtonDisabled() == true) {
                            alreadyUsed = true;
                        }
                    }

                    StringContents discountDescriptionStrCont = AppController.getInstance().catalog.getStringContents().get(discountDescriptionKey);
                    if (discountDescriptionStrCont != null) {
                        redeemText = discountDescriptionStrCont.getActiveTranslationText();
                        if (redeemText == null) {
                            redeemText = "-";
                        }
                    }
                }

                String contentDescription = "";

                // For example, 10% off tastings becomes 10% off tastings (USED).
                if (alreadyUsed && !redeemText.equalsIgnoreCase("-")) {
                    // If this offer is already used, we add a 'USED' notice
                    redeemText += " (USED)";
                }
                contentDescription = redeemText;

                discountTextView.setText(contentDescription);

                // Tinting badge
                badgeContainerView.setBackgroundTintList(ColorStateList.valueOf(segmentColorNumberForm));

                // The fade to 30 percent happens only when the badge text is not blank. Without a
                // badge, the badge is removed and the description keeps whatever alpha it already
                // had.
                if (discountLB != null && !discountLB.trim().isEmpty()) {
                    if (alreadyUsed) {
                        // Make it lighter pale
                        badgeContainerView.setAlpha(0.3f);
                        discountTextView.setAlpha(0.3f);
                    } else {
                        badgeContainerView.setAlpha(1f);
                        discountTextView.setAlpha(1f);
                    }

                    // Enable badge
                    badgeContainerView.setVisibility(View.VISIBLE);
                    discountBadgeTextView.setText(discountLB);
                } else {
                    badgeContainerView.setVisibility(View.GONE);
                    discountBadgeTextView.setText("");
                }
            } else {
                containerDiscountView.setVisibility(View.GONE);
                badgeContainerView.setVisibility(View.GONE);
                discountBadgeTextView.setText("");
            }
        }

        // Disable the other possible discount containers which could not be used
        for(int i = ++index; i <= 5; i++) {
            String containerDiscountId = "entityDiscountContainer" + i; // e.g. entityDiscountContainer1, entityDiscountContainer2, ...

            int containerDiscountRes = getResources().getIdentifier(containerDiscountId, "id", getContext().getPackageName());
            View containerDiscountView = rootView.findViewById(containerDiscountRes);
            containerDiscountView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the name read in onCreateView, or null before that.
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * Runs queued transactions first, so the detach and attach act on the current state, then
     * commits each one synchronously. Detaching destroys this fragment's view and attaching
     * recreates it, so onCreateView rebuilds every section from the arguments, including the parts
     * that depend on membership. If the activity's fragment manager is already destroyed, only a
     * Crashlytics log line is written.
     */
    public void reattach() {
        FragmentManager fm = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager();
        if (!fm.isDestroyed()) {
            fm.executePendingTransactions();
            fm.beginTransaction().detach(this).commitNow();
            fm.beginTransaction().attach(this).commitNow();
        } else {
            FirebaseCrashlytics.getInstance().log("Fragment manager was destroyed. We couldn't commit the transaction!");
        }
    }
}
