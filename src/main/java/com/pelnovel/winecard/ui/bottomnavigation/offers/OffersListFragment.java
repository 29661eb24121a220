/*
 * Shows offers in a vertical RecyclerView inside the bottom-navigation screen. onCreateView builds
 * the list and its layout manager, then onActivityCreated attaches an OffersAdapter. onResume
 * makes the bottom navigation and toolbar visible and resets the toolbar title through
 * onInitialize. notifyDataChanged lets outside code refresh the rows once the adapter exists.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.LifecycleLogFragment;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class OffersListFragment extends LifecycleLogFragment implements Animation.AnimationListener {

    private RecyclerView recyclerView;
    private OffersAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // This runs after onCreateView, so recyclerView is already set when the adapter is
        // attached here.
        adapter = new OffersAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.offers_list_fragment, container, false);

        recyclerView = view.findViewById(R.id.offerListRecyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(llm);

        helpers.ListViewHelper.setUp(recyclerView, 0);
        recyclerView.setVerticalScrollBarEnabled(true);

        // The title is set here and again in onResume, so coming back to this fragment restores
        // it.
        onInitialize();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The host activity must be a BottomNavigationActivity, or this cast throws
     * ClassCastException.
     */
    @Override
    public void onInitialize() {
        ((BottomNavigationActivity)getActivity()).setToolbarTitle(getResources().getString(R.string.offers));
    }

    @Override
    public void onResume() {
        super.onResume();
        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
        AppController.getInstance().getBottomNavigationActivity().setToolbarVisible(true);
        onInitialize();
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

    /**
     * This does nothing before onActivityCreated, while adapter is still null.
     */
    public void notifyDataChanged() {
        if (adapter!=null)
            adapter.notifyDataSetChanged();
    }
}
