/*
 * Renders the filtered offers list as cards in a RecyclerView. Each row's location comes from the
 * bottom navigation activity's filtered offers, the same list that sets the item count, so the two
 * must stay in step. onBindViewHolder matches the location's class to a catalog entity type for
 * colors, label and icon. It reads the name, discount keys, region key and picture keys by
 * reflection and passes the discounts to bindDiscounts, which fills numbered slot views by
 * resource name. Tapping a card's selection button pushes a details fragment onto the back stack.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.Discounts;
import com.pelnovel.winecard.common.datamodel.catalog.EntityTypes;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.RedeemButtonStates;
import com.pelnovel.winecard.common.datamodel.catalog.Regions;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.location.LocationService;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import app.config.AppConfig;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Card views are found once per holder, but discount slot views are looked up by composed resource
 * names on every bind. Data comes from the AppController singleton's catalog.
 */
public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OffersViewHolder> {

    private LayoutInflater mInflater;
    /**
     * Used for inflation, resource lookups by name, the package name and colors.
     */
    private Context mContext;
    /**
     * Read by OffersViewHolder.onClick; while it is null, tapping a row does nothing.
     */
    private OffersItemClickListener mClickListener;



    /**
     * The inflater is taken from the same context, so rows inflate with that context's theme and
     * resources.
     */
    OffersAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
    }

    // Returns the string resource named rowName, or rowName itself when no such resource exists
    private String resolveStringResource(String rowName) {
        String pkgName = this.mContext.getPackageName();
        // getIdentifier returns 0 when no string resource has that name, so an entity type name
        // with no matching resource is shown as its raw text.
        int resId = this.mContext.getResources().getIdentifier(rowName,"string",pkgName);
         return (resId==0 ? rowName : mContext.getString(resId));
    }

    // Fills up to five discount slots of the card, then clears the slots left unused
    public void bindDiscounts(
            SensibleLocationsBase  locationObject,
            List<String> discountsList,
            int primaryModuleColorCard,
            int disabledModuleColorCard,
            OffersViewHolder holder) {

        // One-based slot counter shared by both loops. After the first loop it holds the last slot
        // filled, or 6 if more than five keys forced the break.
        int discountIndex = 0;
        // Membership is read once per bind, so every slot on a card uses the same state.
        boolean membershipIsActive = MembershipManager.getSharedMembership().isMembershipActive();
        for (String val : discountsList) {
            discountIndex++;
            if (discountIndex > 5) {
                break;
            }

            // These names must exactly match the layout's id names, including their spelling. For
            // slot 2 they give, for example, "cardDiscountSentenceTextView2" and
            // "cardDiscountBadgeFrame2".
            String cardDisocuntContainer = "cardDisocuntContainer" + discountIndex;
            String cardDiscountTextView = "cardDiscountSentenceTextView" + discountIndex;
            String cardDiscountUsedTextView = "cardDiscountUsedTextView" + discountIndex;
            String cardDiscountBadgeFrame = "cardDiscountBadgeFrame" + discountIndex;
            String cardDiscountGrayFill = "cardDiscountBadgeCircleImage" + discountIndex;
            String cardDiscountBadge = "cardDiscountBadgeTextView" + discountIndex;

            int bCardDiscountUsedImageViewId =
                    holder.itemView.getResources().getIdentifier(cardDiscountUsedTextView,
                            "id", this.mContext.getPackageName());

            int bCardNDiscountImageViewId =
                    holder.itemView.getResources().getIdentifier(cardDisocuntContainer,
                            "id", this.mContext.getPackageName());

            int bCardNDiscountTextViewId =
                    holder.itemView.getResources().getIdentifier(cardDiscountTextView,
                            "id", this.mContext.getPackageName());

            int bCardNDiscountBadgeTextViewId =
                    holder.itemView.getResources().getIdentifier(cardDiscountBadge,
                            "id", this.mContext.getPackageName());

            int bCardNDiscountBadgeImageViewId =
                    holder.itemView.getResources().getIdentifier(cardDiscountGrayFill,
                            "id", this.mContext.getPackageName());

            int bCardNDiscountBadgeFrameViewId =
                    holder.itemView.getResources().getIdentifier(cardDiscountBadgeFrame,
                            "id", this.mContext.getPackageName());

            View bCardNotapped =  holder.itemView.findViewById(bCardNDiscountImageViewId);
            TextView bCardNDiscountTextView = holder.itemView.findViewById(bCardNDiscountTextViewId);
            TextView bCardNDiscountBadgeTextView = holder.itemView.findViewById(bCardNDiscountBadgeTextViewId);
            View bCardNDiscountTextFrame = holder.itemView.findViewById(bCardNDiscountBadgeFrameViewId);
            ImageView fillImage = holder.itemView.findViewById((bCardNDiscountBadgeImageViewId));
            TextView bCardNDiscountUsedTextView2 =  holder.itemView.findViewById(bCardDiscountUsedImageViewId);

            // When the layout has no sentence view for this slot, the slot's other views are
            // hidden and the key is skipped. The counter still advances, so the slot is not reused
            // by the next key.
            if (bCardNDiscountTextView == null) {
                bCardNotapped.setVisibility(View.GONE);
                bCardNDiscountTextFrame.setVisibility(View.GONE);
                bCardNDiscountBadgeTextView.setText("");
                bCardNDiscountUsedTextView2.setVisibility(View.GONE);
                continue;
            }
            bCardNDiscountTextView.setVisibility(View.VISIBLE);
            // Color and visibility are set again on every bind because recycled holders keep the
            // state of the card they showed before.
            bCardNDiscountTextView.setTextColor(mContext.getResources().getColor(R.color.white, null));
            bCardNotapped.setVisibility(View.VISIBLE);
            // The key is looked up in the catalog's discount map; the slot shows that entry's
            // description and badge.
            Discounts currentDiscount = AppController.getInstance().catalog.getDiscounts().get(val);
            String textToApply = "";

            String descriptionStringKey = currentDiscount.getDescriptionStringKey();
            String discountBadge = currentDiscount.getBadge();
            boolean discountIsDisabled = false;

            // A slot is marked disabled only when all of these hold: a description key is present,
            // membership is active, the redeem state's discount type is 0, and its button is
            // disabled.
            if (descriptionStringKey != null) {
                if (membershipIsActive) {
                    RedeemButtonStates redeemButtonState = MembershipManager.getSharedMembership().getRedeemButtonStates(locationObject,currentDiscount);
                    if (redeemButtonState.getDiscountType() == 0) {
                        if (redeemButtonState.getButtonDisabled()) {
                            discountIsDisabled=true;
                        }
                    }
                }
                // The text falls back in steps. No description key or no string content gives an
                // empty sentence. Content with a null active translation gives "-".
                StringContents currentTextContent = AppController.getInstance().catalog.getStringContents().get(descriptionStringKey);
                if (currentTextContent != null) {
                    textToApply = currentTextContent.getActiveTranslationText();
                    if (textToApply == null) {
                        textToApply = "-";
                    }
                }
            }


            bCardNDiscountTextView.setText(textToApply);

            // Blank or whitespace-only badges hide the badge frame and the used label. The
            // disabled styling is applied only inside this branch, so it shows only on slots that
            // have a badge.
            if (discountBadge != null && !discountBadge.trim().isEmpty()) {
                bCardNDiscountTextFrame.setVisibility(View.VISIBLE);
                if (discountIsDisabled) {

                    // A disabled slot tints the badge fill with the disabled color and shows the
                    // used label over the primary color. Its sentence is dimmed to 0.4 alpha and
                    // the label to 0.6.
                    ColorStateList colorStateList = ColorStateList.valueOf(disabledModuleColorCard);
                    ImageViewCompat.setImageTintList(fillImage, colorStateList);
                    bCardNDiscountUsedTextView2.setVisibility(View.VISIBLE);
                    bCardNDiscountUsedTextView2.setBackgroundColor(primaryModuleColorCard);
                    bCardNDiscountTextView.setAlpha(0.4f);
                    bCardNDiscountUsedTextView2.setAlpha(0.6f);

                } else {
                    // The enabled branch resets tint, label and alpha explicitly, because a
                    // recycled card may still carry disabled styling from its last bind.
                    ColorStateList colorStateList = ColorStateList.valueOf(primaryModuleColorCard);
                    ImageViewCompat.setImageTintList(fillImage, colorStateList);
                    bCardNDiscountUsedTextView2.setVisibility(View.GONE);
                    bCardNDiscountUsedTextView2.setBackgroundColor(Color.TRANSPARENT);
                    bCardNDiscountTextView.setAlpha(1.0f);
                }
                bCardNotapped.setVisibility(View.VISIBLE);
                bCardNDiscountBadgeTextView.setText(discountBadge);

            } else {
                bCardNDiscountTextFrame.setVisibility(View.GONE);
                bCardNDiscountBadgeTextView.setText("");
                bCardNDiscountUsedTextView2.setVisibility(View.GONE);
            }

        }
        // The pre-increment starts at the first unused slot. With three keys the counter is 3, so
        // slots 4 and 5 are cleared. With no keys slots 1 to 5 are cleared. After a break at 6 it
        // becomes 7 and nothing is cleared.
        for (discountIndex++; discountIndex <= 5; discountIndex++) {

            String cardDisocuntContainer = "cardDisocuntContainer" + discountIndex;
            String cardDiscountTextView = "cardDiscountSentenceTextView" + discountIndex;
            String cardDiscountBadgeFrame = "cardDiscountBadgeFrame" + discountIndex;
            String cardDiscountBadge = "cardDiscountBadgeTextView" + discountIndex;

            int bCardNDiscountImageViewId = holder.itemView.getResources().getIdentifier(cardDisocuntContainer,
                    "id", this.mContext.getPackageName());

            int bCardNDiscountTextViewId = holder.itemView.getResources().getIdentifier(cardDiscountTextView,
                    "id", this.mContext.getPackageName());

            int bCardNDiscountBadgeTextViewId = holder.itemView.getResources().getIdentifier(cardDiscountBadge,
                    "id", this.mContext.getPackageName());

            int bCardNDiscountBadgeFrameViewId = holder.itemView.getResources().getIdentifier(cardDiscountBadgeFrame,
                    "id", this.mContext.getPackageName());

            View discountContainer =  holder.itemView.findViewById(bCardNDiscountImageViewId);
            TextView discountText = holder.itemView.findViewById(bCardNDiscountTextViewId);
            View discountBadge = holder.itemView.findViewById(bCardNDiscountBadgeFrameViewId);
            TextView discountBadgeText = holder.itemView.findViewById(bCardNDiscountBadgeTextViewId);

            // Unused slots are emptied and hidden so recycled cards don't show discounts from
            // another location.
            discountText.setText("");
            discountContainer.setVisibility(View.GONE);
            discountBadgeText.setText("");
            discountBadge.setVisibility(View.GONE);

        }
    }


    @Override
    public OffersViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; the parent is
        // passed only so its layout params apply.
        View view = mInflater.inflate(R.layout.offers_list_row, parent, false);
        return new OffersViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final OffersViewHolder holder, final int position) {
         // The rotator counter picks which of a location's pictures to show. For example, a
         // counter of 7 with 3 pictures selects index 1.
         int currentRotator = AppController.getInstance().getImageRotatorCounter();
         Catalog appCatalog = AppController.getInstance().catalog;
        try {
                // The position indexes the same filtered list whose size getItemCount returns.
                SensibleLocationsBase currentLocation = AppController.getInstance().getBottomNavigationActivity().getAllFilteredOffers().get(position);

                if (currentLocation != null) {
                    Class reflectedCurrentLocation = currentLocation.getClass();
                    // The entity type is found by the location class's simple name, so each
                    // location class needs a catalog entry under that name to get its own colors
                    // and icon.
                    EntityTypes currentEntityCategory = appCatalog.getEntityTypeByClassNamePl(reflectedCurrentLocation.getSimpleName());


                    // These defaults stay in place when the class has no entity type: black
                    // colors, the "Winery" label and the "missing_icon" drawable name.
                    String primaryColorStr = "#000000";
                    String disabledColorStr = "#000000";
                    String entityTypeStr = "Winery";
                    String iconUnderStr = "missing_icon";

                    if (currentEntityCategory != null) {
                        // Catalog colors are stored without a leading '#', which is added here for
                        // Color.parseColor. For example, "A1B2C3" becomes "#A1B2C3", and a null
                        // value falls back to black.
                        primaryColorStr = (currentEntityCategory.getPrimaryColor() != null ?
                                String.format("#%s", currentEntityCategory.getPrimaryColor()) :
                                "#000000");
                        disabledColorStr = (currentEntityCategory.getDisabledColor() != null ?
                                String.format("#%s", currentEntityCategory.getDisabledColor()) :
                                "#000000");
                        String entityTypeString = currentEntityCategory.getName();
                        entityTypeString = (entityTypeString == null ? "" : entityTypeString);
                        // A null type name becomes an empty string before the resource lookup. Any
                        // name without a string resource is shown as it is.
                        entityTypeStr = this.resolveStringResource(entityTypeString);
                        String entityTypeUnder = currentEntityCategory.getNameUnder();
                        entityTypeUnder = entityTypeUnder == null ? "missing" : entityTypeUnder;
                        // The drawable name is the type's name-under plus "_icon"; a null
                        // name-under gives "missing_icon".
                        iconUnderStr = String.format("%s_icon", entityTypeUnder);

                    }

                    // Each location class must have public getName, getDiscountKeys, getRegionKey
                    // and getPictureKeys methods. A missing one throws NoSuchMethodException and
                    // stops the bind at that step.
                    Method infoCardNameMethod = reflectedCurrentLocation.getMethod("getName");
                    int primaryModuleColorCard = Color.parseColor(primaryColorStr);
                    int disabledModuleColorCard = Color.parseColor(disabledColorStr);
                    String locationName = (String) infoCardNameMethod.invoke(currentLocation);

                    Method infoCardDiscountKeysMethod = reflectedCurrentLocation.getMethod("getDiscountKeys");
                    List<String> catalogDiscountKeys = (List<String>) infoCardDiscountKeysMethod.invoke(currentLocation);
                    // Discounts are bound before the picture, text and distance, so a reflection
                    // failure after this point leaves those views from the previous bind.
                    bindDiscounts(
                            currentLocation,
                            catalogDiscountKeys,
                            primaryModuleColorCard,
                            disabledModuleColorCard,
                            holder

                    );

                        String regionKey = (String) reflectedCurrentLocation.getMethod("getRegionKey").invoke(currentLocation);

                        List<String> pictures = (List<String>) reflectedCurrentLocation.getMethod("getPictureKeys").invoke(currentLocation);
                        String pictureKey = null;
                        // An empty picture list leaves pictureKey null, which shows the
                        // placeholder drawable below.
                        if(!pictures.isEmpty()){
                            int multiplePictureIndex = (currentRotator % pictures.size());
                            pictureKey = pictures.get(multiplePictureIndex);
                        }

                        if(pictureKey!=null) {
                            Pictures currentPicture = AppController.getInstance().catalog.getPictures().get(pictureKey);
                            if(currentPicture!=null) {
                                // The placeholder shows while the picture loads and replaces the
                                // previous card's image at once.
                                Picasso.get().load(currentPicture.fileVisualizationURL()).placeholder(R.drawable.missing).into(holder.entityImageView);
                            } else {
                                // Any pending load is cancelled first, so a request started for an
                                // earlier item cannot later overwrite the placeholder in this
                                // recycled view.
                                Picasso.get().cancelRequest(holder.entityImageView);
                                holder.entityImageView.setImageResource(R.drawable.missing);
                            }
                        } else {
                            Picasso.get().cancelRequest(holder.entityImageView);
                            holder.entityImageView.setImageResource(R.drawable.missing);
                        }
                        holder.entityNameTextView.setText(locationName);
                        // A null region key clears the region text.
                        if(regionKey!=null) {
                            Regions currentRegion =  AppController.getInstance().catalog.getRegions().get(regionKey);
                            if(currentRegion!=null) {
                                holder.regionNameTextView.setText(currentRegion.getName());
                            }
                        } else {
                            holder.regionNameTextView.setText("");
                        }

                        // The icon is found by its derived drawable name. The same primary color
                        // tints the icon, type label, distance icon and bottom bar.
                        int iconResId = this.mContext.getResources().getIdentifier(iconUnderStr, "drawable",
                                this.mContext.getPackageName());
                        holder.entityTypeIcon.setImageResource(iconResId);
                        ColorStateList colorStateList = ColorStateList.valueOf(primaryModuleColorCard);
                        ImageViewCompat.setImageTintList(holder.entityTypeIcon, colorStateList);
                        holder.entityTypeTextView.setText(entityTypeStr);
                        holder.entityTypeTextView.setTextColor(primaryModuleColorCard);
                        holder.distanceIcon.setImageResource(R.drawable.distance_icon_winery);
                        colorStateList = ColorStateList.valueOf(primaryModuleColorCard);
                        ImageViewCompat.setImageTintList(holder.distanceIcon, colorStateList);
                        holder.bottomBarView.setBackgroundColor(primaryModuleColorCard);

                        // Distance is shown only when a root area has been entered this session
                        // and the distance is a number. Otherwise the container is INVISIBLE, so
                        // it keeps its space and the card layout stays the same.
                        if(LocationService.getInsideARootAreaInThisAppSession() != null) {
                            double milesToPlace = currentLocation.getDistanceFromCurrentLocationMiles();
                            if(!Double.isNaN(milesToPlace)) {
                                holder.distanceContainerLayout.setVisibility(View.VISIBLE);
                                // The threshold is 150 scaled by AppConfig.kMetersToMiles and is
                                // compared with a distance in miles.
                                if(milesToPlace < (AppConfig.kMetersToMiles*150)) {
                                    holder.distanceMilesTextView.setText("You're here");
                                } else {
                                    // Under one mile the distance is shown in yards at 1760 yards
                                    // per mile; for example, 0.5 shows "880 Yards". From 1 to
                                    // under 10 miles one decimal is kept, so 3.456 shows "3.5
                                    // Miles". From 10 up, 25.4 shows "25 Miles".
                                    String distanceString = "%2.0f Miles";
                                    if(milesToPlace < 1) {
                                        distanceString = "%2.0f Yards";
                                        milesToPlace = milesToPlace*1760;
                                    }  else {
                                        if (milesToPlace < 10) {
                                            distanceString = "%2.1f Miles";
                                        }
                                    }
                                    holder.distanceMilesTextView.setText(String.format(distanceString, milesToPlace));
                                }
                                holder.distanceMilesTextView.setTextColor(primaryModuleColorCard);
                            } else {
                                holder.distanceContainerLayout.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            holder.distanceContainerLayout.setVisibility(View.INVISIBLE);
                        }

                        // The listener reads the location back from the button's tag, so each tap
                        // opens the item last bound to this recycled holder.
                        holder.cardSelectionButton.setTag(currentLocation);

                        holder.cardSelectionButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SensibleLocationsBase wineryItem = (SensibleLocationsBase) v.getTag();
                                // The button's context must be an AppCompatActivity for this cast
                                // to succeed.
                                FragmentManager fragmentManager = ((AppCompatActivity) v.getContext()).getSupportFragmentManager();

                                EntityDetailsFragment entityDetailsFragment = EntityDetailsFragment.newInstance(wineryItem,R.id.page_container);

                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                                fragmentTransaction.setCustomAnimations(
                                        R.anim.slide_in_left,R.anim.slide_out_right,
                                        R.anim.slide_in_right,R.anim.slide_out_left
                                );
                                // The fragment is added over page_container, not swapped in, and
                                // the back stack entry is named after the fragment's class, so
                                // Back removes it and shows the list again.
                                fragmentTransaction.add(R.id.page_container,entityDetailsFragment);
                                fragmentTransaction.addToBackStack(entityDetailsFragment.getClass().getCanonicalName());
                                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                                fragmentTransaction.commit();
                            }
                        });
                }
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Read from the filtered offers list each time, so the count follows that list's current
        // size.
        return AppController.getInstance().getBottomNavigationActivity().getAllFilteredOffers().size();
    }


     /**
      * Holds one row's fixed views, looked up once, and reports taps on the whole row to
      * mClickListener.
      */
     public class OffersViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

         TextView entityNameTextView;
         TextView regionNameTextView;
         RatingBar starsRating;
         ImageView entityImageView;
         ImageView entityTypeIcon;
         TextView entityTypeTextView;
         ImageView distanceIcon;
         View bottomBarView;
         View distanceContainerLayout;
         TextView distanceMilesTextView;
         Button cardSelectionButton;



        OffersViewHolder(View itemView) {
            super(itemView);
            this.entityNameTextView = itemView.findViewById(R.id.cardDestinationNameTextView);
            this.regionNameTextView = itemView.findViewById(R.id.cardRegionNameTextView);
            this.entityTypeTextView = itemView.findViewById(R.id.cardEntityTypeTextView);
            this.starsRating = itemView.findViewById(R.id.cardStarsRating);
            this.entityImageView = itemView.findViewById(R.id.cardDestinationImageView);
            this.entityTypeIcon = itemView.findViewById(R.id.cardEntityTypeIcon);
            this.distanceIcon = itemView.findViewById(R.id.cardDistanceIcon);
            this.bottomBarView = itemView.findViewById(R.id.cardColoredBottomBarLayout);
            this.distanceContainerLayout = itemView.findViewById(R.id.cardDistanceContainerLayout);
            this.distanceMilesTextView = itemView.findViewById(R.id.cardDistanceMilesTextView);
            this.cardSelectionButton = itemView.findViewById(R.id.cardSelectionButton);

            ViewGroup offerCardContainer = itemView.findViewById(R.id.offerCardContainer);

            // Clipping to the outline makes the container follow its background shape. Turning off
            // padding and child clipping lets content draw outside the bounds, for example the
            // 40-unit elevation shadow.
            offerCardContainer.setClipToOutline(true);
            offerCardContainer.setElevation(40.0F);
            offerCardContainer.setClipToPadding(false);
            offerCardContainer.setClipChildren(false);

            itemView.setOnClickListener(this);


        }

         @Override
        public void onClick(View view) {
            // getAdapterPosition can return RecyclerView.NO_POSITION (-1) while the adapter is
            // changing, and that value is passed on as it is.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAdapterPosition());
            }
        }

    }

    /**
     * Callback for taps on a whole row, given the tapped view and its adapter position.
     */
    public interface OffersItemClickListener {
        void onItemClick(View view, int position);
    }
}
