/*
 * Shows one external-links page from the catalog: a header with an optional subtitle and
 * description, followed by a list of the page's links. The constructor resolves the page by key
 * and keeps it in the arguments, and onCreate restores it from there. onCreateView builds the list
 * and header and works out the toolbar title. onActivityCreated then attaches an
 * ExternalLinksAdapter over the page's link keys. onResume sets the toolbar title again, hides two
 * of the activity's toolbar buttons and logs a screen view.
 */
package com.pelnovel.winecard.ui.bottomnavigation.flxinfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.BaseDialogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.ExternalLinksPages;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import java.util.ArrayList;

import helpers.ListViewHelper;

public class ExternalLinksPageFragment extends BaseDialogFragment implements Animation.AnimationListener  {
    private ExternalLinksAdapter adapter;

    private ListView listView;

    /**
     * The trimmed catalog title, or "Info Page" when the key is missing or the text is null or
     * blank. onSetup writes it to the toolbar.
     */
    private String pageTitleString;

    private ExternalLinksPages externalLinksPage;

    public ExternalLinksPageFragment() {
    }


    /**
     * The page is looked up once by its key; a key missing from the catalog leaves
     * externalLinksPage null, and every later lifecycle step then fails. The page is also kept in
     * the arguments, from which onCreate takes it again when the framework rebuilds the fragment
     * through the empty constructor.
     */
    public ExternalLinksPageFragment(String externalLinksPageKey) {
        externalLinksPage = AppController.getInstance().catalog.getExternalLinksPagesByCode().get(externalLinksPageKey);
        Bundle arguments = new Bundle();
        arguments.putSerializable("externalLinksPage", externalLinksPage);
        setArguments(arguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-reads the page from the arguments, so a fragment rebuilt by the framework through the
        // empty constructor still has its page before onCreateView uses it.
        externalLinksPage = (ExternalLinksPages) requireArguments().getSerializable("externalLinksPage");
    }


    /**
     * Runs after onCreateView, so listView already exists here; the adapter is only built once the
     * host activity is available through getActivity().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ArrayList<String> externalLinkKeys = externalLinksPage.getExternalLinkKeys();
        adapter = new ExternalLinksAdapter(getActivity(), externalLinkKeys);
        // listView was assigned in onCreateView, which runs before this callback, so the adapter
        // goes onto a list that already has its header.
        listView.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each flag records that a text was missing or blank, so that the fallback or hiding
        // happens once, after both branches.
        boolean defaultToPageTitle = false;
        boolean hideViewForEmptyLabel = false;
        boolean hideViewForMissingDescription = false;

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.external_links_page_fragment, container, false);

        listView = (ListView) view.findViewById(android.R.id.list);
        ListViewHelper.setUp(listView);
        listView.setVerticalScrollBarEnabled(false);

        View headerView = View.inflate(getContext(), R.layout.external_links_page_fragment_header_view, null);
        // The header is added before any adapter is set, and it scrolls with the rows as the first
        // list item.
        listView.addHeaderView(headerView);

        String titleStringKey = externalLinksPage.getTitleStringKey();
        if (titleStringKey != null) {
            pageTitleString = AppController.getInstance().catalog.getStringContents().get(titleStringKey).getActiveTranslationText();
            // Trims in place, so "  Wines " is kept as "Wines", while a title made only of spaces
            // becomes empty and falls back to the default.
            if (pageTitleString == null || (pageTitleString = pageTitleString.trim()).isEmpty() ) {
                defaultToPageTitle = true;
            } else {
                TextView subtitleTv = headerView.findViewById(R.id.text_external_links_page_subtitle);
                subtitleTv.setText(pageTitleString);
            }
        } else {
            defaultToPageTitle = true;
        }
        if (defaultToPageTitle) {
            pageTitleString = "Info Page";
        }


        String subtitleStringKey = externalLinksPage.getSubtitleStringKey();
        String subTitleText = null;
        if (subtitleStringKey != null) {
            StringContents stringContents = AppController.getInstance().catalog.getStringContents().get(subtitleStringKey);
            subTitleText = stringContents.getActiveTranslationText();
        }
        // A subtitle counts only if its key is set and its text is non-blank after trimming.
        // Otherwise the subtitle view is removed from the layout with GONE, so it takes no space.
        if (subTitleText != null) {
            subTitleText = subTitleText.trim();
            if (subTitleText.isEmpty()) {
                hideViewForEmptyLabel = true;
            } else {
                TextView subtitleTv = headerView.findViewById(R.id.text_external_links_page_subtitle);
                subtitleTv.setText(subTitleText);
            }
        } else {
            hideViewForEmptyLabel = true;
        }
        if (hideViewForEmptyLabel) {
            headerView.findViewById(R.id.text_external_links_page_subtitle).setVisibility(View.GONE);
        }

        String descriptionTextKey = externalLinksPage.getDescriptionTextKey();
        String descriptionText = null;
        if (descriptionTextKey != null) {
            descriptionText = AppController.getInstance().catalog.getTextContents().get(descriptionTextKey).getActiveTranslationText();
        }
        // The description follows the same rule as the subtitle: a missing key, null text or
        // whitespace-only text hides its view.
        if (descriptionText != null) {
            descriptionText = descriptionText.trim();
            if (descriptionText.isEmpty()) {
                hideViewForMissingDescription = true;
            } else {
                TextView descriptionTV = headerView.findViewById(R.id.text_external_links_page_description);
                descriptionTV.setText(descriptionText);
            }
        } else {
            hideViewForMissingDescription = true;
        }
        if (hideViewForMissingDescription) {
            headerView.findViewById(R.id.text_external_links_page_description).setVisibility(View.GONE);
        }

        // Sets the toolbar title now; onResume sets it again whenever the fragment resumes and the
        // toolbar may have been changed by another screen.
        onSetup();

        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onResume() {
        super.onResume();

        onSetup();
        // These two activity buttons have no use on this page, so they are made invisible while it
        // is showing.
        AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton().setVisibility(View.INVISIBLE);
        AppController.getInstance().getBottomNavigationActivity().getSearchButton().setVisibility(View.INVISIBLE);

        Context context = getContext();
        if (context != null) {
            // The screen name comes from the string resource whose name is this class's simple
            // name. It is logged as a screen_view analytics event.
            String screenName = AppUtils.getStringByName(getClass().getSimpleName(), context);
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", screenName);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
        }
    }


    @Override
    public void onSetup() {
        ((BottomNavigationActivity)getActivity()).setToolbarTitle(pageTitleString);
    }


    @Override
    public void onAnimationStart(Animation animation) {

    }


    @Override
    public void onAnimationEnd(Animation animation) {

    }


    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
