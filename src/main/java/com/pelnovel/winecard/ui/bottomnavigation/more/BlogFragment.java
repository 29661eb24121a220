/*
 * Shows a scrollable list of articles from a feed channel supplied by BlogViewModel, with
 * pull-to-refresh and error snackbars, and records a screen view on each resume. onCreateView
 * wires the views and subscribes to two LiveData streams: one delivers the channel and rebuilds
 * the adapter, the other delivers error text that is shown once and then cleared in the view
 * model. A swipe empties the current list, turns the refresh indicator on and asks the view model
 * to fetch again. The next non-null channel turns the indicator off.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.prof.rssparser.Channel;

import com.google.android.material.snackbar.Snackbar;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class BlogFragment extends Fragment {

    private BlogViewModel viewModel;
    private BlogAdapter mAdapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private ProgressBar progressBar;
    private RelativeLayout relativeLayout;
    private RecyclerView mRecyclerView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.blog_fragment, container, false);
        setScreenTitle();
        // The provider is scoped to this fragment, so the same view model, and any channel it
        // holds, survives configuration changes while the fragment lives.
        viewModel =  new ViewModelProvider(this).get(BlogViewModel.class);
        progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.blogRecyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

        relativeLayout = (RelativeLayout) root.findViewById(R.id.root_layout);
        // Both observers are bound to the view lifecycle, so they stop when the view is destroyed,
        // and a recreated view receives the latest stored value at once.
        viewModel.getArticleListLive().observe(getViewLifecycleOwner(), artFeeds -> showBlogResult(root, artFeeds));
        viewModel.getSnackbar().observe(getViewLifecycleOwner(), errorText -> showError(errorText));

        mSwipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipe_layout);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorPrimaryDark);
        mSwipeRefreshLayout.isRefreshing();
        mSwipeRefreshLayout.setOnRefreshListener(
                () -> reloadBlogs()
        );
        if(!isOnline()){
            new AlertDialog.Builder(root.getContext());
        }else {
            if(isOnline()) {
                // Results come back through the observers above, not as a return value.
                viewModel.fetchArticles();
            }
        }
        return root;
    }


    /**
     * Casts the host to BottomNavigationActivity, so a different host activity throws
     * ClassCastException here.
     */
    public void setScreenTitle(){
        ((BottomNavigationActivity) getActivity()).setToolbarTitle(getResources().getString(R.string.blog_title));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        return super.onOptionsItemSelected(item);
    }

    public boolean isOnline() {
        return true;
    }

    /**
     * A null channel is ignored, leaving the spinner and refresh indicator as they were. Each
     * non-null delivery builds a new adapter rather than updating the old one.
     */
    private void showBlogResult(View root, Channel artFeeds) {
        if(artFeeds != null){
            mAdapter = new BlogAdapter(artFeeds.getArticles(),root.getContext());
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            progressBar.setVisibility(View.GONE);
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    private void showError(String errorText) {
        if(errorText != null){
            Snackbar sb = Snackbar.make(relativeLayout, errorText, Snackbar.LENGTH_LONG);
            sb.show();
            // Clearing the text stops the same message from showing again when the observer
            // re-attaches, for example after rotation.
            viewModel.clearSnackbar();
        }
    }

    private void reloadBlogs(){
        // The adapter only exists once the first result has arrived
        if (mAdapter != null) {
            // Clears the list the adapter returns, so old articles disappear while the reload
            // runs.
            mAdapter.getItems().clear();
            mAdapter.notifyDataSetChanged();
        }
        // This stays on until showBlogResult receives a non-null channel.
        mSwipeRefreshLayout.setRefreshing(true);
        viewModel.fetchArticles();
    }

    @Override
    public void onResume() {
        super.onResume();
        Context context = getContext();
        // getContext returns null once the fragment is detached, so analytics are skipped then.
        if (context != null) {
            // The lookup key is the simple class name, here "BlogFragment". The result is sent as
            // "screen_name" with a "screen_view" event.
            String name = AppUtils.getStringByName(getClass().getSimpleName(), context);
            Bundle bundle = new Bundle();
            bundle.putString("screen_name", name);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent("screen_view", bundle);
        }
    }

}
