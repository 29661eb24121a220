/*
 * Shows one catalog "more" page: an optional picture clipped to the view's outline, a title and a
 * description, each looked up by key in the AppController catalog. The MorePages item is passed to
 * the constructor, kept in the arguments and restored in onCreate before onCreateView and
 * onInitialize read it. The trimmed title is kept in titleString; onResume logs it as the
 * analytics screen name, and getTitleString returns it.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.MorePages;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class MorePageFragment extends LifecycleLogFragment implements Animation.AnimationListener{

    private MorePages selectedMorePage = null;
    /**
     * Changed only in onCreateView. It stays empty when the title key is null, and it becomes null
     * when the translation is null, because the raw value is stored before the null check.
     */
    private String titleString = "";

    public MorePageFragment() {

    }

    /**
     * The page is also kept in the arguments, from which onCreate takes it again when the
     * framework rebuilds the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public MorePageFragment(MorePages morePages) {
        selectedMorePage = morePages;
        Bundle arguments = new Bundle();
        arguments.putSerializable("selectedMorePage", morePages);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException if the fragment has no arguments, for
        // example when it was made only through the empty constructor.
        selectedMorePage = (MorePages) requireArguments().getSerializable("selectedMorePage");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewHome = inflater.inflate(R.layout.more_page_fragment, container, false);
        // Define UI
        onInitialize();

        // Define UI
        ImageView morePageImg = viewHome.findViewById(R.id.morePageImageView);
        Pictures morePagePicture = AppController.getInstance().catalog.getPictures().get(selectedMorePage.getPictureKey());
        ScrollView scrollView = viewHome.findViewById(R.id.more_page_scroll_view);
        helpers.ListViewHelper.setUpScrollView(scrollView);

        // Clips the picture to the view's outline, which by default comes from the view's
        // background.
        morePageImg.setClipToOutline(true);
        if (morePagePicture == null){
            morePageImg.setVisibility(View.GONE);
        } else {
            morePageImg.setVisibility(View.VISIBLE);
            Picasso.get().load( morePagePicture.fileVisualizationURL() ).into( morePageImg );
        }

        //  Page title
        String titleKey = selectedMorePage.getTitleStringKey();
        // A null title key or a null translation leaves the title view visible, showing whatever
        // text the layout gives it.
        if (titleKey != null){
            String titleStringVal = AppController.getInstance().catalog.getStringContents().get(titleKey).getActiveTranslationText();
            titleString = titleStringVal;
            if (titleStringVal != null){
                titleString = titleString.trim();
                TextView titleTextView = viewHome.findViewById(R.id.morePageTitle);
                titleTextView.setText( titleString );
            }
        }

        String textKey = selectedMorePage.getDescriptionTextKey();
        if (textKey != null){
            // The description comes from the text contents, not the string contents, and is
            // trimmed before display.
            String textStringVal = AppController.getInstance().catalog.getTextContents().get( textKey ).getActiveTranslationText();
            if (textStringVal != null) {
                String fragText = textStringVal.trim();
                TextView descTextView = viewHome.findViewById(R.id.morePageText);
                descTextView.setText( fragText );
            }
        }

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

    @Override
    public void onInitialize() {
        String titleKey = selectedMorePage.getMenuNameStringKey();
        String fragTitle = "";
        if (titleKey != null) {
            fragTitle = AppController.getInstance().catalog.getStringContents().get(titleKey).getActiveTranslationText();
        }
        //setToolbarTitle
        ((BottomNavigationActivity) getActivity()).setToolbarTitle(fragTitle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar title is set again on every resume, from the menu-name key.
        onInitialize();
        if (null != getContext())
        {
            // Log the screen view with the page title
            Bundle  bundle = new Bundle();
            // The screen is logged under the page's own title instead of a class-based name, so
            // each more page reports separately. The bundle also goes to onRestoreAppState first.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, titleString);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    public String getTitleString() {
        return titleString;
    }
}
