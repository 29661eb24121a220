/*
 * Fills one list row for each external-link key by looking the key up in the app catalog and
 * showing that link's title, description and picture, in rows sized from the display width.
 * getView builds and styles a row only when there is no recycled view, and keeps its child views
 * in a ViewHolder stored as the row's tag. It rebinds the data on every call. The click listener
 * reads the link currently stored in that holder. It opens the link's website in a
 * WebViewFragment, which is added to the bottom navigation activity's container and pushed on the
 * back stack.
 */
package com.pelnovel.winecard.ui.bottomnavigation.flxinfo;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.ExternalLinks;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;

import java.util.ArrayList;
import java.util.List;

/** Implements the array adapter, which acts as an adapter between the activity and data
 */
public class ExternalLinksAdapter extends ArrayAdapter<String> {
    /**
     * Kept only to resolve the arrow tint colour when a row is first built.
     */
    private final Context context;

    /**
     * The same list is given to the superclass, so getCount follows it, and position in getView
     * indexes into it.
     */
    private List<String> externalLinkKeys;

    /**
     * Created in the constructor. getView fetches one from the parent's context only if this is
     * still null.
     */
    private LayoutInflater mInflater;

    /**
     * Holds the views found once at inflation, plus the link last bound to the row, so a recycled
     * row needs no findViewById calls and a click always sees the link currently shown.
     */
    class ViewHolder {
        public ExternalLinks anExternalLink;
        public TextView titleLabel;
        public TextView descriptionText;
        public ImageView pictureImageView;
    }

    public ExternalLinksAdapter(Context context, ArrayList<String> externalLinkKeys) {
        super(context, R.layout.external_links_page_row_item, externalLinkKeys);
        this.externalLinkKeys = externalLinkKeys;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view;

        if (convertView == null) {
            holder = new ViewHolder();

            if (mInflater == null) {
                mInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }
            view = mInflater.inflate(R.layout.external_links_page_row_item, parent, false);

            // calculate the height of the row item based on the display width
            int usableDisplayWidth = AppController.getInstance().displaySize.x;

            // The height of an item is a fixed ratio of the display width, with 5 pixels added to it.
            int itemRowHeight = (int) (usableDisplayWidth * 0.32F) + 5;

            // grab the itemView's params
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // adjust the size based on the screen size
            params.height = itemRowHeight;
            // set the layout params
            view.setLayoutParams(params);

            // adjust the color of the arrow
            ImageView arrowIV = (ImageView) view.findViewById(R.id.external_links_arrow_icon);
            arrowIV.setColorFilter(context.getResources().getColor(R.color.more_pages_arrow_color), PorterDuff.Mode.SRC_ATOP);

            holder.titleLabel = (TextView) view.findViewById(R.id.external_link_title_label);
            Typeface separatorLabelFont = ResourcesCompat.getFont(this.getContext(), R.font.raleway_bold);
            holder.titleLabel.setTextColor(this.getContext().getResources().getColor(R.color.colorPrimary, null));
            holder.titleLabel.setTypeface(separatorLabelFont);

            holder.descriptionText = (TextView) view.findViewById(R.id.external_link_description_text);
            Typeface descriptionTypeFace = ResourcesCompat.getFont(this.getContext(), R.font.raleway_regular);
            int color = Color.parseColor("#000000");
            holder.descriptionText.setTextColor(color);
            holder.descriptionText.setTypeface(descriptionTypeFace);

            holder.pictureImageView = (ImageView) view.findViewById(R.id.external_links_image);

            // make the image a square with the row height as its side
            ViewGroup.LayoutParams imageParams = holder.pictureImageView.getLayoutParams();
            // With the 350-pixel row from the example above, the picture becomes 350 × 350.
            imageParams.height = imageParams.width = itemRowHeight;
            holder.pictureImageView.setLayoutParams(imageParams);

            // Clips the row's drawing to its outline and raises it so it casts a shadow.
            view.setClipToOutline(true);
            view.setElevation(40.0F);

            // The else branch and the click listener both read the holder back from this tag, so
            // every row built here must carry one.
            view.setTag(holder);
        } else {
            view = (View) convertView;
            holder = (ViewHolder) view.getTag();
        }


        String title = null;

        // Only a title or description key that is set is looked up in the catalog. A null key
        // shows an empty string.
        ExternalLinks eachExternalLink = AppController.getInstance().catalog.getExternalLinks().get(externalLinkKeys.get(position));
        String titleKey = eachExternalLink.getTitleStringKey();
        if (titleKey != null) {
            title = AppController.getInstance().catalog.getStringContents().get(titleKey).getActiveTranslationText();
        } else {
            title = "";
        }
        holder.titleLabel.setText(title);

        String description = null;
        String descriptionKey = eachExternalLink.getDescriptionTextKey();
        if (descriptionKey != null) {
            description = AppController.getInstance().catalog.getTextContents().get(descriptionKey).getActiveTranslationText();
        } else {
            description = "";
        }
        holder.descriptionText.setText(description);

        Pictures aPicture = null;
        String imageKeyToLoad = eachExternalLink.getPictureKey();
        // A link without a picture key, or with one missing from the catalog, cancels any pending
        // load, so a recycled row never shows the previous link's picture.
        if (imageKeyToLoad != null) {
            aPicture = AppController.getInstance().catalog.getPictures().get(imageKeyToLoad);
            if (aPicture != null) {
                String imageUrl = aPicture.fileVisualizationURL();
                Picasso
                .get()
                .load(imageUrl)
                .placeholder(R.drawable.image_placeholder)
                .into(holder.pictureImageView);
            } else {
                Picasso.get().cancelRequest(holder.pictureImageView);
                holder.pictureImageView.setImageResource(R.drawable.image_missing);
            }
        } else {
            Picasso.get().cancelRequest(holder.pictureImageView);
            holder.pictureImageView.setImageResource(R.drawable.image_missing);
        }

        // Updated on every bind, so that after recycling the click listener opens the link now
        // shown and not the one the row was first built for.
        holder.anExternalLink = eachExternalLink;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Takes the link from the clicked view's tag, not from a captured variable, so it
                // follows the holder's current contents.
                ExternalLinks externalLinks = ((ViewHolder) view.getTag()).anExternalLink;

                if (externalLinks != null) {
                    String titleKey = externalLinks.getTitleStringKey();
                    // A link without a title key, shown with an empty title in the row, opens with
                    // an empty title as well.
                    String titleText = titleKey != null
                            ? AppController.getInstance().catalog.getStringContents().get(titleKey).getActiveTranslationText()
                            : "";

                    // Passes the link's website URL, the resolved title and a fixed section label
                    // to the web view.
                    WebViewFragment webViewFragment = WebViewFragment.newInstance(externalLinks.getWebsiteUrl(), titleText, "FLX Info");
                    FragmentTransaction webViewFragmentTransaction = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                    // Slide to Left
                    webViewFragmentTransaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left);
                    // Uses add, not replace, so the links page stays underneath and comes back
                    // when the back stack is popped.
                    webViewFragmentTransaction.add(R.id.external_links_page_root_container, webViewFragment);
                    String webViewFragmentTag = webViewFragment.getClass().getCanonicalName();
                    // Add item to the BACK stack
                    webViewFragmentTransaction.addToBackStack(webViewFragmentTag);
                    webViewFragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    webViewFragmentTransaction.commit();
                }
            }
        });

        return view;
    }

}
