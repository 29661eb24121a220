// Stand-in for com.mancj.materialsearchbar.adapter.SuggestionsAdapter (mancj MaterialSearchBar,
// not served from Maven Central): the base RecyclerView adapter of the search bar's suggestion
// list. It holds the suggestions (and an unfiltered copy for filtering subclasses), binds each
// row through onBindSuggestionHolder and tells the bar the height of one row.
package com.mancj.materialsearchbar.adapter;

import android.view.LayoutInflater;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SuggestionsAdapter<S, V extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<V> implements Filterable {

    private final LayoutInflater inflater;

    /** The suggestions shown now. */
    protected List<S> suggestions = new ArrayList<>();

    /** All suggestions as last set; filters pick from this list. */
    protected List<S> suggestions_clone = new ArrayList<>();

    public SuggestionsAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public LayoutInflater getLayoutInflater() {
        return inflater;
    }

    /** Height of one suggestion row in dp. */
    public abstract int getSingleViewHeight();

    public abstract void onBindSuggestionHolder(S suggestion, V holder, int position);

    public void setSuggestions(List<S> suggestions) {
        this.suggestions = suggestions;
        this.suggestions_clone = suggestions;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(V holder, int position) {
        onBindSuggestionHolder(suggestions.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }
}
