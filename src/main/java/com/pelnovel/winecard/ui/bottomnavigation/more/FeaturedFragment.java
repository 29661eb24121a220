/*
 * Shows one catalog "more" page with an optional picture, title and description, then fills a grid
 * with a logo button for each catalog showcase that has a logo picture. The MorePages item comes
 * in through the constructor, is stored in the fragment arguments and is read back in onCreate, so
 * onCreateView and onInitialize can use selectedMorePage. Every text and picture is looked up by
 * key in the shared AppController catalog. Tapping a logo opens the destination's website in a
 * WebViewFragment stacked over featured_container and hides the bottom navigation. onResume sets
 * the toolbar title again and logs an analytics screen view.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;
import androidx.gridlayout.widget.GridLayout;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.Breweries;
import com.pelnovel.winecard.common.datamodel.catalog.Cheeseries;
import com.pelnovel.winecard.common.datamodel.catalog.Distilleries;
import com.pelnovel.winecard.common.datamodel.catalog.MorePages;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.datamodel.catalog.Showcases;
import com.pelnovel.winecard.common.datamodel.catalog.Wineries;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import java.util.ArrayList;
import java.util.List;

public class FeaturedFragment extends LifecycleLogFragment implements Animation.AnimationListener {

    private String mParam1;
    private String mParam2;
    /**
     * The page to display. onCreateView and onInitialize read it directly, so it must be set
     * before the view is built.
     */
    private MorePages selectedMorePage = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public FeaturedFragment() {
        // Required empty public constructor
    }

    /**
     * The page is also kept in the arguments, from which onCreate takes it again when the
     * framework rebuilds the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public FeaturedFragment(MorePages morePages) {
        // Set here as well so the instance holds the page right away; onCreate then replaces it
        // with the copy read from the arguments.
        selectedMorePage = morePages;
        Bundle arguments = new Bundle();
        arguments.putSerializable("selectedMorePage", morePages);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments exist, so an instance
        // made only through the empty constructor fails here. A fragment the framework recreates
        // gets its saved arguments back.
        selectedMorePage = (MorePages) requireArguments().getSerializable("selectedMorePage");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewHome = inflater.inflate(R.layout.featured_fragment, container, false);

        // Sets the toolbar title from the page's menu-name key. The host activity must be a
        // BottomNavigationActivity, because onInitialize casts getActivity() to that type.
        onInitialize();

        // Define UI
        ImageView morePageImg = viewHome.findViewById(R.id.morePageImageView);
        // When the catalog has no picture for the key, the image view is set to GONE and takes no
        // space. Otherwise Picasso loads the picture's visualization URL into it.
        Pictures morePagePicture = AppController.getInstance().catalog.getPictures().get(selectedMorePage.getPictureKey());
        if (morePagePicture == null){
            morePageImg.setVisibility(View.GONE);
        } else {
            morePageImg.setVisibility(View.VISIBLE);
            Picasso.get().load( morePagePicture.fileVisualizationURL() ).into( morePageImg );
        }

        //  Page title
        String titleKey = selectedMorePage.getTitleStringKey();
        TextView titleTextView = viewHome.findViewById(R.id.morePageTitle);
        // A null title key hides the title view. A key whose translation is null leaves the view
        // visible, showing whatever text the layout gives it.
        if (titleKey != null) {
            String titleStringVal = AppController.getInstance().catalog.getStringContents().get(titleKey).getActiveTranslationText();
            if (titleStringVal != null) {
                titleTextView.setText( titleStringVal.trim() );
            }
        } else{
            titleTextView.setVisibility(View.GONE);
        }

        String textKey = selectedMorePage.getDescriptionTextKey();
        TextView textTextView = viewHome.findViewById(R.id.morePageText);
        if (textKey != null) {
            // Descriptions are looked up in the text contents, while the title uses the string
            // contents.
            String textStringVal = AppController.getInstance().catalog.getTextContents().get(textKey).getActiveTranslationText();
            if (textStringVal != null) {
                textTextView.setText( textStringVal.trim() );
            }
        } else{
            textTextView.setVisibility(View.GONE);
        }

        // Fill Featured Destinations
        GridLayout gridLayout = viewHome.findViewById(R.id.featuredGridLayout);
        // The showcases are copied from the values of the catalog map, so the buttons follow that
        // map's iteration order.
        List<Showcases> sCases = new ArrayList<>(AppController.getInstance().catalog.getShowcases().values());
        // Holds 20 dp converted to whole pixels for this screen's density, truncated by the cast.
        // For example, at density 2.625, 20 × 2.625 = 52.5 becomes 52 px. It is used for the
        // container margins and, divided by three, for the button padding.
        int   dp24 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20,
                getContext().getResources().getDisplayMetrics());
        int pos = 0;
        for (Showcases showcase: sCases) {
            String destinationKey = showcase.getShowcaseableKey();
            // The showcased key is resolved to a destination. Only the four listed destination
            // types supply a name and website. Any other type, or a key with no destination,
            // leaves both values as empty strings.
            SensibleLocationsBase destination = AppController.getInstance().catalog.getDestinationsByKeys().get(destinationKey);
            String destinationNameValue = "";
            String destinationWebsiteUrl = "";
            if (destination instanceof Wineries) {
                destinationNameValue = ((Wineries) destination).getName();
                destinationWebsiteUrl = ((Wineries) destination).getWebsiteUrl();
            } else if (destination instanceof Breweries) {
                destinationNameValue = ((Breweries) destination).getName();
                destinationWebsiteUrl = ((Breweries) destination).getWebsiteUrl();
            } else if (destination instanceof Distilleries) {
                destinationNameValue = ((Distilleries) destination).getName();
                destinationWebsiteUrl = ((Distilleries) destination).getWebsiteUrl();
            } else if (destination instanceof Cheeseries) {
                destinationNameValue = ((Cheeseries) destination).getName();
                destinationWebsiteUrl = ((Cheeseries) destination).getWebsiteUrl();
            }
            String logoPictureKey = showcase.getLogoPictureKey();
            // A showcase without a logo key gets no button and does not advance pos.
            if (logoPictureKey != null) {
                // Create ImageButton
                ImageButton imageButton = new ImageButton(getContext());
                // The website URL is carried on the button's tag and read back in the click
                // handler. The name is captured through a final local copy instead.
                imageButton.setTag(destinationWebsiteUrl);
                final String destinationNameTitle = destinationNameValue;
                imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Get Website Url from Tag
                        String url = (String) v.getTag();
                        // Set Page Title
                        String pageTitle = destinationNameTitle;
                        // The screen name given to the web view is looked up by
                        // AppUtils.getStringByName using the literal name FeaturedFragment.
                        String screenName = AppUtils.getStringByName("FeaturedFragment", getContext());
                        WebViewFragment fragment = WebViewFragment.newInstance(url, pageTitle, screenName);
                        // The web view is added on top rather than replacing this fragment. The
                        // transaction has custom enter, exit and pop animations and a back-stack
                        // entry, so Back removes it. The bottom navigation is hidden before the
                        // commit.
                        FragmentTransaction transaction = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.featured_container, fragment);
                        transaction.addToBackStack(null);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }
                });
                // Limits each side of the button to 45% of the display width, which is half the
                // width times 0.9. For example, a 1080 px wide display gives (int)(540 × 0.9) =
                // 486 px.
                imageButton.setMaxWidth((int) (AppController.getInstance().displaySize.x / 2.0f * 0.9));
                imageButton.setMaxHeight((int) (AppController.getInstance().displaySize.x / 2.0f * 0.9));
                // Create a layout Container
                RelativeLayout relativeLayout = new RelativeLayout(getContext());
                // This one LayoutParams object is given first to the button and then to the
                // container. Because the margins are set after the button receives it, both views
                // see the same margins.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout
                        .LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
                imageButton.setLayoutParams(layoutParams);
                layoutParams.setMargins(dp24, dp24, dp24, dp24);
                relativeLayout.setLayoutParams(layoutParams);
                relativeLayout.addView(imageButton);
                // Set Layout parameters
                layoutParams = (RelativeLayout.LayoutParams) imageButton.getLayoutParams();
                // CENTER_IN_PARENT is a verb rule, and -1 is the value of RelativeLayout.TRUE.
                // Because the object is shared, the container's params get the rule too, until the
                // grid's params replace them.
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                // The max width and height set above only take effect because adjustViewBounds is
                // true. The button's size then follows the logo's aspect ratio within those
                // limits.
                imageButton.setScaleType(ImageView.ScaleType.FIT_START);
                imageButton.setAdjustViewBounds(true);
                imageButton.setLayoutParams(layoutParams);
                // Grid layout
                imageButton.setPadding(dp24 / 3 , dp24 / 3, dp24 / 3, dp24 / 3);
                // Adding the container with these params replaces its RelativeLayout params with
                // grid params.
                GridLayout.LayoutParams param = new GridLayout.LayoutParams();
                int row = pos / 2;
                int col = pos % 2;
                // An UNDEFINED start lets the grid put each cell in the next free slot. A weight
                // of 1 with FILL, together with width 0, gives each column an equal share of the
                // grid width.
                param.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, GridLayout.FILL, 1f);
                param.rowSpec = GridLayout.spec(GridLayout.UNDEFINED, 1, GridLayout.FILL, 1f);
                param.width = 0;
                Pictures destinationPicture = AppController.getInstance().catalog.getPictures().get(logoPictureKey);
                // The container is added to the grid only when the logo picture exists. Otherwise
                // the button is built but never shown, yet pos is still advanced.
                if (destinationPicture != null) {
                    Picasso.get().load( destinationPicture.fileVisualizationURL() ).into( imageButton );
                    gridLayout.addView(relativeLayout, param);
                    imageButton.setBackgroundResource(R.drawable.rounded_view_white);
                    // setElevation takes pixels, so 40 is not scaled by density.
                    imageButton.setElevation(40);
                }
                pos++;
            }
        } // End of For
        return viewHome;
    } // End of View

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
     * Called from both onCreateView and onResume. A null menu-name key leaves the toolbar title as
     * an empty string.
     */
    @Override
    public void onInitialize() {
        String titleKey = selectedMorePage.getMenuNameStringKey();
        String fragTitle = "";
        if (titleKey != null) {
            fragTitle = AppController.getInstance().catalog.getStringContents().get(titleKey).getActiveTranslationText();
        }
        ((BottomNavigationActivity) getActivity()).setToolbarTitle(fragTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        onInitialize();
        Context context = getContext();
        if (null != context)
        {
            // The screen name is looked up from this class's simple name. The same bundle is
            // passed to onRestoreAppState before it is logged as a SCREEN_VIEW event. Nothing is
            // logged while the fragment has no context.
            String  screenName = AppUtils.getStringByName(getClass().getSimpleName(), context);
            // Log the screen view with its name
            Bundle  bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

}
