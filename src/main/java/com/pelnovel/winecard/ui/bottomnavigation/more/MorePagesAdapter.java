package com.pelnovel.winecard.ui.bottomnavigation.more;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.SettingsActivity;
import com.pelnovel.winecard.common.datamodel.catalog.MorePages;
import com.pelnovel.winecard.common.datamodel.catalog.StringContents;
import com.pelnovel.winecard.ui.bottomnavigation.discounts.DiscountsTableFragment;
import com.pelnovel.winecard.ui.bottomnavigation.flxinfo.ExternalLinksPageFragment;

import java.util.List;

/**
 * Binds each MorePages entry to one row, and on tap opens the page chosen by the entry's code.
 * Rows are recycled, so the tapped entry is read from the row's holder, never from the position.
 */
public class MorePagesAdapter extends ArrayAdapter<MorePages> {

    private List<MorePages> morePages;
    private final Context context;
    private LayoutInflater mInflater;

    // Constructor to bind the list
    public MorePagesAdapter(Context context, List<MorePages> morePages) {
        super(context, R.layout.more_pages_list_row_item, morePages);
        this.morePages = morePages; //store the bound list
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    //Returns the view for a specific item on the list
    public View getView(int position, View convertView, ViewGroup parent) {

        PagesRowHolder holder;

        //A ViewHolder keeps references to children views to avoid unneccessary calls
        //to findViewById() on each row.
        if (convertView == null) {
            holder = new PagesRowHolder();
            // Fallback if the inflater is ever missing: it is taken from the parent's context
            // instead.
            if (mInflater == null)
                mInflater = (LayoutInflater)
                        parent.getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.more_pages_list_row_item, parent, false);
            TableLayout.LayoutParams layoutParams3 = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Row height follows screen width, e.g. a width of 1080 px gives 161.244 + 42.12 =
            // 203.364, cast to 203, plus 5 = 208 px.
            layoutParams3.height = (int) ((float)AppController.getInstance().displaySize.x*(0.1493F)+
                                          (float)AppController.getInstance().displaySize.x*(0.0390F))+5;
            ((TableRow)convertView).setLayoutParams(layoutParams3);
            ((ImageView)convertView.findViewById(R.id.more_pages_arrow_icon)).setColorFilter(context.getResources().getColor(R.color.more_pages_arrow_color), PorterDuff.Mode.SRC_ATOP);
            holder.nameLabel = convertView.findViewById(R.id.name_label);

            Typeface tfFR = ResourcesCompat.getFont(getContext(), R.font.raleway_regular);
            holder.nameLabel.setTextColor(Color.parseColor("#8D000000"));
            holder.nameLabel.setTextSize(16.0F);
            holder.nameLabel.setTypeface(tfFR);

            holder.iconImageView = convertView.findViewById(R.id.icon_image);

            convertView.setTag(holder);
        }
        else
            holder = (PagesRowHolder) convertView.getTag();

        /** Update StringContents values **/
        MorePages morePage = morePages.get(position);
        // Rows with no name key show an empty label, so a recycled row's old text is not left
        // behind.
        String nameStringContent = "";
        if ( morePage.getMenuNameStringKey()!=null ) {
            // A key with no entry in the string map makes sc null and the next line throws, so
            // every key must be in the catalog.
            StringContents sc = AppController.getInstance().catalog.getStringContents().get(morePage.getMenuNameStringKey());
            nameStringContent = sc.getActiveTranslationText();
        }
        holder.nameLabel.setText(nameStringContent);

        /** Bind the MorePage **/
        holder.aMorePage = morePage;

        /** load icon **/
        String iconName = morePage.getCode() + "_icon";
        // The drawable is looked up by the name "<code>_icon". If none exists resId is 0, and
        // setImageResource(0) clears the image instead of throwing.
        int resId=getContext().getResources().getIdentifier(iconName,"drawable",getContext().getPackageName());
        holder.iconImageView.setImageResource(resId);
        holder.iconImageView.setImageTintList(ColorStateList.valueOf(context.getColor(R.color.moreIconsTint)));

        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener reads the holder from the tag, not the outer variable, so a
                // recycled row opens whatever entry it was last bound to.
                MorePagesAdapter.PagesRowHolder holder = (MorePagesAdapter.PagesRowHolder) v.getTag();
                MorePages morePage = holder.aMorePage;

                if (morePage!=null) {

                    // Get a reference to the FragmentManager
                    FragmentManager mgr = ((AppCompatActivity)context).getSupportFragmentManager();

                    String targetWebServiceName = morePage.getCode();

                    String menuNameStringContent = "";
                    if (morePage.getMenuNameStringKey() != null ) {
                        StringContents sc = AppController.getInstance().catalog.getStringContents().get(morePage.getMenuNameStringKey());
                        menuNameStringContent = sc.getActiveTranslationText();
                    }

                    // The code string is compared with equals on it, so a null code throws here.
                    // Codes not listed below fall through to the generic MorePageFragment.
                    if (targetWebServiceName.equals("discounts")) {
                        // Create a fragment transaction to begin the transaction and execute it
                        DiscountsTableFragment nextFragment = new DiscountsTableFragment(R.id.page_container);

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        // Only the discounts page goes into page_container, and it leaves the
                        // bottom navigation as it is. The other pages go into
                        // morePagesRootContainer.
                        transaction.add(R.id.page_container, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(DiscountsTableFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("settings")) {
                        MorePagesAdapter.this.context.startActivity(new Intent(MorePagesAdapter.this.context, SettingsActivity.class));
                    }

                    else if (targetWebServiceName.equals("flx_info")) {
                        // Create a fragment transaction to begin the transaction and execute it
                        ExternalLinksPageFragment nextFragment = new ExternalLinksPageFragment("flx_info");

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(ExternalLinksPageFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("social")) {
                        // Create a fragment transaction to begin the transaction and execute it
                        SocialFragment nextFragment = new SocialFragment();

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(SocialFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("faqs")) {
                        // Create new fragment to add
                        FaqsListFragment nextFragment = new FaqsListFragment(menuNameStringContent);

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(FaqsListFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("blog")) {
                        // Create new fragment to add
                        BlogFragment nextFragment = new BlogFragment();

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(BlogFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        // Blog is the only page opened here that keeps the bottom navigation
                        // visible.
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(true);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("featured")) {
                        FeaturedFragment nextFragment = new FeaturedFragment(morePage);

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(FeaturedFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("privacy")) {
                        PrivacyAndTermsFragment nextFragment = new PrivacyAndTermsFragment(morePage);

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(PrivacyAndTermsFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }

                    else if (targetWebServiceName.equals("rate")) {

                        final String appPackageName = getContext().getPackageName();
                        try {
                            // Tries the store app first. If no activity handles the market scheme,
                            // the catch opens the same listing over http.
                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+appPackageName));
                            // NEW_DOCUMENT with MULTIPLE_TASK opens the listing in its own task,
                            // and NO_HISTORY keeps it out of that task's stack once the user
                            // leaves it.
                            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                                  | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                                  | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            MorePagesAdapter.this.context.startActivity(marketIntent);
                        } catch (android.content.ActivityNotFoundException anfe) {
                            Intent linkIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://play.google.com/store/apps/details?id="+ appPackageName));
                            linkIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                                                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                                                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                            MorePagesAdapter.this.context.startActivity(linkIntent);
                        }

                    }

                    else {
                        MorePageFragment nextFragment = new MorePageFragment(morePage);

                        FragmentTransaction transaction = mgr.beginTransaction();
                        // Use the slide animations
                        transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right,
                                R.anim.slide_in_right, R.anim.slide_out_left);
                        transaction.add(R.id.morePagesRootContainer, nextFragment);
                        // Cause the current fragment to be added to back stack so that it can be
                        // returned to if the users presses the back button
                        transaction.addToBackStack(MorePageFragment.class.getCanonicalName());
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        AppController.getInstance().getBottomNavigationActivity().setBottomNavigationVisible(false);
                        transaction.commit();
                    }
                }
            }
        });

        return convertView;
    }

    //Holds references to the views that needs to be updated for each list row item
    //Avoids unnecessary calls to findViewById() on each row, which is expensive!
    class PagesRowHolder {
        public MorePages aMorePage;     //the MorePage occurrence
        public TextView nameLabel;
        public ImageView iconImageView;
    }
}
