/*
 * Shows the discounts list as a StickyListHeadersListView filled by a DiscountsTableAdapter, with
 * a header view whose text comes from the catalog. onCreateView inflates the layout, registers
 * this fragment as the list's listener and adds the header. onActivityCreated then builds the
 * adapter with the container id and fills in the header text. onResume resets the toolbar title,
 * hides the map/list switch and search buttons and logs a screen_view. reloadFragment rebuilds the
 * view by detaching and reattaching the fragment.
 */
package com.pelnovel.winecard.ui.bottomnavigation.discounts;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.datamodel.catalog.Fragments;
import com.pelnovel.winecard.common.datamodel.catalog.TextContents;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import java.util.Calendar;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class DiscountsTableFragment extends LifecycleLogFragment implements Animation.AnimationListener, AdapterView.OnItemClickListener, StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener {

    private StickyListHeadersListView listView;
    private DiscountsTableAdapter mAdapter = null;
    /**
     * Container view id handed to the adapter; the no-argument constructor uses
     * R.id.page_container.
     */
    private int mContainer;

    public DiscountsTableFragment() {
        super(R.layout.discounts_table_fragment);
        mContainer = R.id.page_container;
    }

    public DiscountsTableFragment(int containerId) {
        super(R.layout.discounts_table_fragment);
        mContainer = containerId;
    }

    /**
     * The animation, header, sticky-header and item callbacks below are empty, so list clicks and
     * header changes have no effect here.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onHeaderClick(StickyListHeadersListView view, View view2, int i, long l, boolean b) {
    }

    @Override
    public void onStickyHeaderOffsetChanged(StickyListHeadersListView view, View view2, int i) {

    }

    @Override
    public void onStickyHeaderChanged(StickyListHeadersListView view, View view2, int i, long l) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Relies on listView having been set in onCreateView; it is null before that.
        mAdapter = new DiscountsTableAdapter(getContext(), mContainer);
        mAdapter.setListView(listView);
        listView.setAdapter(mAdapter);

        // The header text is found in two steps: the catalog fragment "discounts_header" gives a
        // text key, and that key selects a TextContents entry. Without that fragment the header
        // view keeps its layout state.
        Fragments headerFragment = AppController.getInstance().catalog.getFragmentsByCode().get("discounts_header");

        if (headerFragment != null) {
            String contentId = headerFragment.getTextKey();
            TextContents text = AppController.getInstance().catalog.getTextContents().get(contentId);

            String headerText = text.getActiveTranslationText();

            // The header view was added to the list in onCreateView, so the text view is found
            // through listView.
            TextView discountHeaderTextView = this.listView.findViewById(R.id.discountHeaderTextView);

            if (headerText != null && !headerText.isEmpty()) {
                discountHeaderTextView.setVisibility(View.VISIBLE);

                // Year replace %year%
                Calendar cal = Calendar.getInstance();
                // Every "%year%" is replaced with the device's current calendar year, so "%year%
                // rates" becomes the four-digit current year followed by " rates".
                headerText = headerText.replace("%year%", String.format("%d", cal.get(Calendar.YEAR)));

                discountHeaderTextView.setText(headerText);
            } else {
                // Empty or missing text hides the header line entirely instead of leaving a blank
                // space.
                discountHeaderTextView.setVisibility(View.GONE);
            }
        }

        // Hides the bottom navigation bar while this list is shown.
        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.discounts_table_fragment, container, false);
        this.listView = (StickyListHeadersListView) view.findViewById(R.id.discountList);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnHeaderClickListener(this);
        this.listView.setOnStickyHeaderChangedListener(this);
        this.listView.setOnStickyHeaderOffsetChangedListener(this);

        // The header is inflated without a parent, so layout params set on its root are ignored.
        View header = inflater.inflate(R.layout.discounts_table_header_view, null);

        this.listView.addHeaderView(header);
        listView.setDrawingListUnderStickyHeader(true);
        // Section headers scroll with the list instead of pinning to the top.
        listView.setAreHeadersSticky(false);
        listView.setVerticalScrollBarEnabled(true);
        // With state saving off, the list does not restore saved view state, such as its position,
        // when the view is recreated.
        listView.setSaveEnabled(false);

        // Sets the toolbar title now; onResume sets it again whenever the screen returns.
        onInitialize();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Casts the host to BottomNavigationActivity, so hosting this fragment in any other activity
     * throws ClassCastException.
     */
    @Override
    public void onInitialize() {
        ((BottomNavigationActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.discounts));
    }

    @Override
    public void onResume() {
        super.onResume();
        onInitialize();
        AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton().setVisibility(View.INVISIBLE);
        AppController.getInstance().getBottomNavigationActivity().getSearchButton().setVisibility(View.INVISIBLE);

        Context context = getContext();
        if (context != null) {
            // Resolves the screen name through AppUtils from the simple class name
            // "DiscountsTableFragment".
            String name = AppUtils.getStringByName(getClass().getSimpleName(), context);

            Bundle bundle = new Bundle();
            bundle.putString("screen_name", name);
            AppController.getInstance().onRestoreAppState(bundle);
            // The same bundle, holding only screen_name, is logged as the Firebase Analytics
            // screen_view event.
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
        }
    }

    public void reloadFragment() {
        // Reaches the fragment manager through AppController's bottom navigation activity, which
        // must not be null here.
        BottomNavigationActivity activity = AppController.getInstance().getBottomNavigationActivity();

        FragmentManager manager = activity.getSupportFragmentManager();

        // Commits two separate transactions on this fragment, detach and then attach. When isDestroyed() is true,
        // nothing is committed and only a Crashlytics message is recorded.
        if (!manager.isDestroyed()) {
            // Runs queued transactions first so the detach and attach act on the fragment's
            // current state. Each commitNow then executes at once, and the attach rebuilds the
            // view through onCreateView.
            manager.executePendingTransactions();
            manager.beginTransaction().detach(this).commitNow();
            manager.beginTransaction().attach(this).commitNow();
        } else {
            FirebaseCrashlytics.getInstance().log("Fragment manager was destroyed. We couldn't commit the transaction!");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
