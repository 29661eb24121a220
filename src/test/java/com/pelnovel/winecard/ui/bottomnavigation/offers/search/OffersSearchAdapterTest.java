/*
 * Types into the offers search bar, checks the suggestion popup it opens, then picks a suggestion.
 * Matching ignores case and narrows as the text grows. Picking opens the place's details page,
 * hides the search bar and dismisses the popup.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import org.junit.Test;

public class OffersSearchAdapterTest extends AppTestBase {

    /**
     * Returns the first EditText among the bar's direct children; nested fields are not searched,
     * and a bar with none fails the test.
     */
    private static EditText field(ViewGroup bar) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof EditText) {
                return (EditText) bar.getChildAt(i);
            }
        }
        throw new AssertionError("no text field in the search bar");
    }

    @Test
    public void typedTextSuggestsOffersByNameIgnoringCaseAndASuggestionOpensItsDetails() {
        BottomNavigationActivity activity = startAtMainScreen();
        activity.findViewById(R.id.navigation_offers).performClick();
        idle(300);
        activity.getSearchButton().performClick();
        idle(200);
        OffersSearchBar bar = activity.findViewById(R.id.action_toolbar_searchbar);
        assertEquals(View.VISIBLE, bar.getVisibility());

        // "LAKE" in capitals matches the three names containing lake in any case; the popup's
        // content view is the suggestions RecyclerView itself.
        field(bar).setText("LAKE");
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView suggestions = (RecyclerView) popup.getContentView();
        runUntil("the suggestions", 5000, () -> suggestions.getAdapter().getItemCount() == 3);
        idle(200);
        String[] expected = {"Lakeview Ridge Winery", "Two Lakes Brewing", "Crooked Lake Ales"};
        for (int i = 0; i < expected.length; i++) {
            // A fresh holder is created and bound for each position, so the titles are read
            // without relying on which rows the popup has laid out.
            RecyclerView.ViewHolder holder = suggestions.getAdapter().createViewHolder(suggestions, 0);
            suggestions.getAdapter().bindViewHolder(holder, i);
            assertEquals(expected[i], ((TextView) holder.itemView.findViewById(R.id.suggestion_title)).getText().toString());
        }

        // "lakes" matches only Two Lakes Brewing, and clicking that row opens its details in the
        // page container.
        field(bar).setText("lakes");
        runUntil("the narrower suggestions", 5000, () -> suggestions.getAdapter().getItemCount() == 1);
        idle(200);
        suggestions.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle(300);
        EntityDetailsFragment details = (EntityDetailsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.page_container);
        assertEquals("Two Lakes Brewing", details.getEntityName());
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertTrue(!popup.isShowing());
    }
}
