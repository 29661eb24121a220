/*
 * Lists the catalog's more pages in sequence order in a ListView, with a footer whose underlined
 * label opens an external web page through an ACTION_VIEW intent. onCreateView builds the list and
 * its footer, and onActivityCreated attaches the adapter later. onCreateView and onResume both
 * call onSetup to set the toolbar title. onResume also adjusts the toolbar for this fragment and
 * logs an analytics screen view.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.BaseDialogFragment;
import com.pelnovel.winecard.common.utils.AppUtils;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

public class MorePagesListFragment extends BaseDialogFragment implements Animation.AnimationListener{

    private MorePagesAdapter adapter;
    private ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter gets the host activity and the catalog's more pages in sequence order.
        // listView must already have been set in onCreateView.
        adapter = new MorePagesAdapter(getActivity(), AppController.getInstance().catalog.getMorePagesSequenceOrdered() );
        // Assign adapter to ListView
        listView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.more_pages_list_fragment, container, false);

        // android.R.id.list is the framework's standard list id, so the layout must declare its
        // ListView with it.
        listView = v.findViewById(android.R.id.list);
        helpers.ListViewHelper.setUpListView(listView);
        listView.setVerticalScrollBarEnabled(false);

        // Footer linking to the developer's site
        View footerView = inflater.inflate(R.layout.more_pages_list_footer, null, false);
        TextView nameLabel = footerView.findViewById(R.id.name_label);
        SpannableString content = new SpannableString(getContext().getResources().getString(R.string.routemotion));
        // The underline covers the whole label, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        nameLabel.setText(content);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://www.studio-site.example"));
                // startActivity throws ActivityNotFoundException if no installed app can handle
                // the view intent.
                startActivity(intent);
            }
        });
        // The footer is added before the adapter is set in onActivityCreated.
        listView.addFooterView(footerView);
        onSetup();
        // INVISIBLE hides the host activity's map/list switch and search buttons but keeps their
        // space in its layout.
        AppController.getInstance().getBottomNavigationActivity().getMapListSwitchButton().setVisibility(View.INVISIBLE);
        AppController.getInstance().getBottomNavigationActivity().getSearchButton().setVisibility(View.INVISIBLE);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onResume() {
        super.onResume();
        onSetup();
        ((BottomNavigationActivity) getActivity()).adjustToolbarForFragment(getClass().getCanonicalName(),this);
        Context context = getContext();
        if (null != context)
        {
            // The screen name is looked up from the class's simple name. The same bundle goes to
            // onRestoreAppState before the SCREEN_VIEW event is logged. Nothing happens while the
            // fragment is detached.
            String  screenName = AppUtils.getStringByName(getClass().getSimpleName(), context);
            // Log the screen view with its name
            Bundle  bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            AppController.getInstance().onRestoreAppState(bundle);
            AppController.getInstance().getFirebaseAnalytics().logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
        }
    }

    //  On Settings changed event
    @Override
    public void onSetup(){
        //setToolbarTitle
        ((BottomNavigationActivity) getActivity()).setToolbarTitle( getResources().getString(R.string.more_about_us) );
    }

}
