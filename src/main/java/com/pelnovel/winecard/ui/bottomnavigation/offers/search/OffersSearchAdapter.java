/*
 * Fills the search bar's suggestion list with catalog offers and narrows it as the user types.
 * getFilter matches each offer's name against the typed text, ignoring case, and swaps the matches
 * into the displayed suggestions. onBindSuggestionHolder then draws each row with its name and an
 * icon tinted by the offer's entity type. Names are read by reflection through a public getName
 * method on each concrete class. A click on a row goes to the listener set through
 * setOnSuggestionClickListener, and the offer is available from the row view's tag.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.datamodel.catalog.Catalog;
import com.pelnovel.winecard.common.datamodel.catalog.EntityTypes;
import com.pelnovel.winecard.common.datamodel.catalogbase.SensibleLocationsBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class OffersSearchAdapter extends SuggestionsAdapter<SensibleLocationsBase, OffersSearchAdapter.SuggestionViewHolder> {

    /**
     * Holds a row's title and icon views, looked up once when the row layout is inflated.
     */
    static class SuggestionViewHolder extends RecyclerView.ViewHolder {

        protected TextView title;
        protected ImageView image;

        public SuggestionViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.suggestion_title);
            image = (ImageView) itemView.findViewById(R.id.suggestion_icon);

        }
    }

    /**
     * Both are captured once in the constructor, so a catalog later replaced in AppController is
     * not seen by this adapter.
     */
    Catalog catalog = null;
    Context context = null;

    public OffersSearchAdapter(LayoutInflater inflater) {
        super(inflater);
        catalog = AppController.getInstance().catalog;
        context = AppController.getInstance().getBottomNavigationActivity();
    }

    @Override
    public int getSingleViewHeight() {
        return 50;
    }

    @Override
    public void onBindSuggestionHolder(SensibleLocationsBase suggestion, SuggestionViewHolder holder, int position) {

        Class myClass = suggestion.getClass();

        try {
            Method getNameMethod = myClass.getMethod("getName");
            String name = (String)getNameMethod.invoke(suggestion);
            holder.title.setText(name);

            String className = myClass.getSimpleName();

            String resourceName = null;
            String color = null;
            // The entity type is found by the offer's simple class name; without a type or a
            // primary color, the row falls back to black and missing_icon.
            EntityTypes ets = catalog.getEntityTypeByClassNamePl(className);
            if((ets != null) && (ets.getPrimaryColor() != null)) {
                // The stored color lacks the leading hash, so for example 8B0000 becomes #8B0000
                // for parseColor. The icon drawable is named from nameUnder plus _icon, or
                // missing_icon when nameUnder is null.
                color = String.format("#%s", ets.getPrimaryColor());
                resourceName = String.format("%s_icon", (ets.getNameUnder() == null) ? "missing" : ets.getNameUnder());
            } else {
                color = "#000000";
                resourceName = "missing_icon";
            }

            int colorCode = Color.parseColor(color);

            // The drawable is resolved by name at run time, so the icon name must match a drawable
            // resource in the app package.
            int resourceId = context.getResources().getIdentifier(resourceName, "drawable", context.getPackageName());
            holder.image.setImageResource(resourceId);

            ImageViewCompat.setImageTintList(holder.image, ColorStateList.valueOf(colorCode));

            // The tag carries the offer so the click listener can tell which suggestion was
            // chosen.
            holder.itemView.setTag(suggestion);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after rows are bound.
                    mOnClickListener.onClick(v);
                }
            });
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public OffersSearchAdapter.SuggestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getLayoutInflater().inflate(R.layout.offer_custom_suggestion, parent, false);
        OffersSearchAdapter.SuggestionViewHolder holder = new OffersSearchAdapter.SuggestionViewHolder(view);
        return holder;
    }

    public void setOnSuggestionClickListener(View.OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public View.OnClickListener mOnClickListener;

    @Override
    public Filter getFilter() {

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                List<SensibleLocationsBase> filtered;

                String constraintString = constraint.toString();

                // An empty query shows the full stored list again.
                if (constraintString.isEmpty()) {
                    filtered = suggestions_clone;
                } else {

                    filtered = new ArrayList<>();

                    for (SensibleLocationsBase item : suggestions_clone) {

                        String compareValue = null;

                        Class myClass = item.getClass();

                        try {
                            // Matching is a substring test that ignores case: the query "cab"
                            // matches a name such as "Red Cabin". Offers whose name cannot be read
                            // are left out.
                            Method getNameMethod = myClass.getMethod("getName");
                            compareValue = (String)getNameMethod.invoke(item);
                            if (compareValue != null) { // shouldn't be null, but we have means in place
                                boolean contains = compareValue.toLowerCase().contains(constraintString.toLowerCase());
                                if (contains) {
                                    filtered.add(item);
                                }
                            }
                        } catch (NoSuchMethodException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }

                }

                results.values = filtered;

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Android runs performFiltering off the main thread and this method on it, so the
                // displayed list is swapped and redrawn here.
                suggestions = (ArrayList<SensibleLocationsBase>) results.values;
                notifyDataSetChanged(); // refreshes the list after filtering
            }
        };
    }
}
