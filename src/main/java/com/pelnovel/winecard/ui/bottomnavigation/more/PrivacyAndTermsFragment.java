/*
 * Shows the privacy-and-terms page: an optional clipped picture, a title and a description looked
 * up by key in the AppController catalog, plus two underlined links. Each link opens a fixed web
 * address in a WebViewFragment added over morePagesRootContainer, with custom animations and a
 * back-stack entry, and hides the bottom navigation first. The MorePages item travels through the
 * fragment arguments; onCreate restores it before onCreateView and onInitialize read it. onResume
 * sets the toolbar title again and logs a screen view named after the class.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.MorePages;
import com.pelnovel.winecard.common.datamodel.catalog.Pictures;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class PrivacyAndTermsFragment extends LifecycleLogFragment implements Animation.AnimationListener {

    private String mParam1;
    private String mParam2;
    /**
     * The page to display. onCreateView and onInitialize read it directly, so onCreate must have
     * set it first.
     */
    private MorePages selectedMorePage = null;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public PrivacyAndTermsFragment() {
        // Required empty public constructor
    }

    /**
     * The page is also kept in the arguments, from which onCreate takes it again when the
     * framework rebuilds the fragment through the empty constructor.
     */
    @SuppressLint("ValidFragment")
    public PrivacyAndTermsFragment(MorePages morePages) {
        // Set here as well so the field is filled before onCreate, which replaces it with the copy
        // from the arguments.
        selectedMorePage = morePages;
        Bundle arguments = new Bundle();
        arguments.putSerializable("selectedMorePage", morePages);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requireArguments throws IllegalStateException when no arguments exist, so the fragment
        // must be built with the MorePages constructor or be recreated by the framework with its
        // saved arguments.
        selectedMorePage = (MorePages) requireArguments().getSerializable("selectedMorePage");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewHome = inflater.inflate(R.layout.privacy_and_terms_fragment, container, false);

        // Sets the toolbar title from the menu-name key. This casts the host activity to
        // BottomNavigationActivity.
        onInitialize();

        // Define UI
        ImageView morePageImg = viewHome.findViewById(R.id.morePageImageView);
        // With no catalog picture for the key, the image view is set to GONE. Otherwise Picasso
        // loads the picture, and it is clipped to the view's outline.
        Pictures morePagePicture = AppController.getInstance().catalog.getPictures().get(selectedMorePage.getPictureKey());
        morePageImg.setClipToOutline(true);
        if (morePagePicture == null){
            morePageImg.setVisibility(View.GONE);
        } else {
            morePageImg.setVisibility(View.VISIBLE);
            Picasso.get().load( morePagePicture.fileVisualizationURL() ).into( morePageImg );
        }

        //  Page title
        String titleKey = selectedMorePage.getTitleStringKey();
        // A null key or a null translation leaves the title view visible, showing whatever text
        // the layout gives it.
        if ( titleKey != null ){
            String titleStringVal = AppController.getInstance().catalog.getStringContents().get( titleKey ).getActiveTranslationText();
            if ( titleStringVal != null ){
                String fragTitle = titleStringVal.trim();
                TextView titleTextView = viewHome.findViewById(R.id.morePageTitle);
                titleTextView.setText( fragTitle );
            }
        }

        String textKey = selectedMorePage.getDescriptionTextKey();
        if (textKey != null){
            // The description is read from the text contents rather than the string contents, then
            // trimmed.
            String textStringVal = AppController.getInstance().catalog.getTextContents().get( textKey ).getActiveTranslationText();
            if (textStringVal != null) {
                String fragText = textStringVal.trim();
                TextView descTextView = viewHome.findViewById(R.id.morePageText);
                descTextView.setText( fragText );
            }
        }
        TextView viewPrivacyPolicyTextView = viewHome.findViewById(R.id.viewPrivacyPolicy);
        // The whole link label, from index 0 to its length, is underlined so it reads as a link.
        SpannableString underlinedVal = new SpannableString(getResources().getString(R.string.view_privacy));
        underlinedVal.setSpan(new UnderlineSpan(), 0, underlinedVal.length(), 0);
        viewPrivacyPolicyTextView.setText(underlinedVal);
        viewPrivacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment fragment;
                // The web view's page title and screen name are fixed literal strings, not
                // resources, so they are not translated.
                fragment = WebViewFragment.newInstance("https://www.app-site.example/privacy-terms", "Privacy Policy", "Privacy And Terms");
                FragmentTransaction transaction = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                // add keeps this fragment underneath the web view. The back-stack entry lets Back
                // pop the web view and return here, with the pop animations.
                transaction.add(R.id.morePagesRootContainer, fragment);
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // The bottom navigation is hidden before the commit, and the commit runs
                // asynchronously.
                AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                transaction.commit();
            }
        });

        TextView viewTermsAndConditionsTextView = viewHome.findViewById(R.id.viewTermsAndCond);
        SpannableString underlinedTermsVal = new SpannableString(getResources().getString(R.string.view_terms_conditions));
        underlinedTermsVal.setSpan(new UnderlineSpan(), 0, underlinedTermsVal.length(), 0);
        viewTermsAndConditionsTextView.setText(underlinedTermsVal);
        viewTermsAndConditionsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment fragment;
                // Built the same way as the privacy link, with a different address and page title.
                fragment = WebViewFragment.newInstance("https://www.app-site.example/online-terms", "Terms/Conditions", "Privacy And Terms");
                FragmentTransaction transaction = AppController.getInstance().getBottomNavigationActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                        R.anim.slide_in_right, R.anim.slide_out_left);
                transaction.add(R.id.morePagesRootContainer, fragment);
                transaction.addToBackStack(null);
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                transaction.commit();
            }
        });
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
            // A null menu-name key leaves the toolbar title as an empty string.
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
            // The screen name comes from this class's simple name. The bundle goes to
            // onRestoreAppState and is then logged as a SCREEN_VIEW event, but only while a
            // context exists.
            String  screenName = AppUtils.getStringByName(getClass().getSimpleName(), context);
            // Log the screen view with its name
            Bundle  bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

}
