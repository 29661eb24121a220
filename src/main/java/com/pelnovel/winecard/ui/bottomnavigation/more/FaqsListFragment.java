/*
 * Shows the catalog's FAQs, in sequence order, in a ListView and sets the toolbar title to the
 * title given at construction. The list view is found in onCreateView, and the adapter is attached
 * in onActivityCreated, which runs after it, so listView is set by then. onResume reapplies the
 * title and logs a screen_view analytics event. The animation callbacks do nothing.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.BaseDialogFragment;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class FaqsListFragment extends BaseDialogFragment implements Animation.AnimationListener {

	private final String pageTitle;
	private FaqAdapter adapter;
	private ListView listView;

	/**
	 * The title is passed unchanged to the toolbar. The no-argument constructor leaves it null.
	 */
	public FaqsListFragment(String pageTitle) {
		this.pageTitle = pageTitle;
	}

	public FaqsListFragment() {
		this(null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter is built from the catalog's FAQs ordered by their sequence.
		adapter = new FaqAdapter(getActivity(), AppController.getInstance().catalog.getFaqsSequenceOrdered());
		listView.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.faq_list_fragment, container, false);

		listView = view.findViewById(android.R.id.list);
		listView.setVerticalScrollBarEnabled(true);
		onSetup();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		onSetup();

		Context context = getContext();

		if (context != null) {
			String fragmentName = getClass().getSimpleName();

			String screenName = AppUtils.getStringByName(fragmentName, context);

			Bundle bundle = new Bundle();
			bundle.putString("screen_name", screenName);
			AppController.getInstance().onRestoreAppState(bundle);
			AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
		}
	}

	/**
	 * Called from both onCreateView and onResume, so the title comes back whenever the fragment
	 * resumes.
	 */
	@Override
	public void onSetup() {

		((BottomNavigationActivity)getActivity()).setToolbarTitle(pageTitle);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
