/*
 * Hosts the experiences screen: a sticky-header list fed by ExperiencesAdapter, plus a vertical
 * RecyclerView from the same layout. onCreateView finds and configures both lists and sets the
 * toolbar title. onActivityCreated then builds the adapter for the list found there and shows the
 * bottom navigation. onResume adjusts the toolbar and logs a screen_view event to Firebase
 * Analytics. The click, header and animation callbacks are registered but have empty bodies.
 */
package com.pelnovel.winecard.ui.bottomnavigation.experiences;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import helpers.ListViewHelper;

public class ExperiencesTableFragment extends LifecycleLogFragment implements Animation.AnimationListener, AdapterView.OnItemClickListener, 
					StickyListHeadersListView.OnHeaderClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener, StickyListHeadersListView.OnStickyHeaderChangedListener{
	
	/**
	 * Id of the container for the adapter's navigation. It is set only by newInstance and stays -1
	 * when the fragment is created through the no-argument constructor.
	 */
	private int mContainer = -1;
	
	private ExperiencesAdapter mAdapter = null;
	
	private StickyListHeadersListView listView;
	private RecyclerView recyclerView;

    public static ExperiencesTableFragment newInstance()
    {
    	ExperiencesTableFragment f = new ExperiencesTableFragment();

        f.mContainer = R.id.experiences_list_root_container;

        return f;
    }

    public ExperiencesTableFragment()
    {
        super(R.layout.experiences_list_fragment);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    // The adapter is created here, after onCreateView has assigned listView, because
	    // setListView and setAdapter both need that view.
	    mAdapter = new ExperiencesAdapter(getContext(), mContainer);
		mAdapter.setListView(listView);
	    
	    listView.setAdapter(mAdapter);
	    
	    BottomNavigationActivity bottomNavActivity = AppController.getInstance().getBottomNavigationActivity();
	    // Makes the bottom navigation visible again whenever this screen is shown.
	    bottomNavActivity.setBottomNavigationVisible(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saved)
	{
		View view = inflater.inflate(R.layout.experiences_list_fragment, container, false);
		
		listView = (StickyListHeadersListView)view.findViewById(R.id.experienceList);

		// listeners, decorations, etc
		listView.setOnItemClickListener(this);
		listView.setOnHeaderClickListener(this);
		listView.setOnStickyHeaderChangedListener(this);
		listView.setOnStickyHeaderOffsetChangedListener(this);
		listView.setDrawingListUnderStickyHeader(true);

		// setup listview
		listView.setAreHeadersSticky(true);

		listView.setVerticalScrollBarEnabled(true);

		// The list does not save or restore its own view state, such as scroll position, when it
		// is recreated.
		listView.setSaveEnabled(false);
		
		// recycler view
		recyclerView = (RecyclerView)view.findViewById(R.id.experienceListRecyclerView);
		
		RecyclerView.LayoutManager layoutManager =
			new LinearLayoutManager(this.getActivity(), 
								LinearLayoutManager.VERTICAL, 
								false);
		
		recyclerView.setLayoutManager(layoutManager);
		
		ListViewHelper.setUp(recyclerView, 0);
		recyclerView.setVerticalScrollBarEnabled(true);
		
		// The toolbar title is set on every view creation and again in onResume through
		// adjustToolbarForFragment.
		onInitialize();
		
		return view;
	}
	
	@Override
	public void onAnimationStart(Animation animation) {
		
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

    /**
     * The host activity must be a BottomNavigationActivity, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onInitialize()
    {
    	((BottomNavigationActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.experiences));
    }
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		((BottomNavigationActivity)getActivity()).adjustToolbarForFragment(this.getClass().getCanonicalName(), this);
		
		//my_fire_base_analytics
		Context ctx = getContext();
		// getContext returns null once the fragment is detached, and logging is skipped in that
		// case.
		if(ctx != null){
			// The screen name is the string resource named after the class's simple name.
			String screenName = AppUtils.getStringByName(this.getClass().getSimpleName(), ctx);
			
			Bundle restoreBundle = new Bundle();
			restoreBundle.putString("screen_name", screenName);
			// The same bundle is handed to the app state and then logged as the screen_view
			// event's parameters.
			AppController.getInstance().onRestoreAppState(restoreBundle);
			//end of my_fire_base_analytics
			AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", restoreBundle);	
		}
	}

	@Override
	public void onHeaderClick(StickyListHeadersListView sticky_list_headers_list_view,
			View header, int header_position, long this_id, boolean is_sticky) {
		
	}

	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView sticky_list_headers_list_view,
			View header, int header_position, long this_id) {
		
	}

	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView sticky_list_headers_list_view,
			View header, int header_position) {
		
	}
}
