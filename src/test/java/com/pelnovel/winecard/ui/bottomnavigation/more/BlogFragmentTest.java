/*
 * Opens the blog from the More tab and waits for the feed to fill the article list. It checks the
 * newest article's title, date and 600-pixel-wide picture, and follows it to its web page. It then
 * makes the stub feed answer with status 500 and pulls to refresh, expecting an error snackbar, an
 * empty list and a stopped spinner. A second pull, with the feed restored, reloads the three
 * articles.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import stubserver.WebContent;

public class BlogFragmentTest extends AppTestBase {

    /** The user pulls the list down; once the spinner has come down (a drawing pass) the layout calls its listener. */
    private static void pull(SwipeRefreshLayout swipeLayout) {
        // The layout's private listener field is read by reflection and called directly, skipping
        // the drag gesture and the drawing pass.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeLayout, "mListener").onRefresh();
    }

    @Test
    public void blogListsTheFeedReloadsOnPullAndShowsAFailedFetch() {
        BottomNavigationActivity main = startAtMainScreen();
        main.findViewById(R.id.navigation_more).performClick();
        idle(300);
        ListView more = main.findViewById(android.R.id.list);
        // The More list's fifth row is built through its adapter and clicked, which opens the
        // blog.
        more.getAdapter().getView(4, null, more).performClick();
        idle(300);
        RecyclerView articles = main.findViewById(R.id.blogRecyclerView);
        // The adapter is attached only once the feed has arrived, so a null adapter means the
        // articles are still loading.
        runUntil("the blog's articles", 10_000, () -> articles.getAdapter() != null);
        idle(300);
        assertEquals(3, articles.getAdapter().getItemCount());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar).getVisibility());
        View newest = articles.getChildAt(0);
        assertEquals("Harvest season on Seneca Lake", ((TextView) newest.findViewById(R.id.blogArticleTitle)).getText());
        assertEquals("Mon, 8 Sep 2025 08:00:00 GMT", ((TextView) newest.findViewById(R.id.blogArticleDate)).getText());
        ImageView picture = newest.findViewById(R.id.blogArticleImage);
        // The picture arrives after the row is bound; a drawable 600 pixels wide marks the fetched
        // image.
        runUntil("the article's picture", 10_000,
                () -> picture.getDrawable() != null && picture.getDrawable().getIntrinsicWidth() == 600);
        newest.performClick();
        idle(300);
        assertEquals("https://www.blog.example/harvest-season-on-seneca-lake", shownWebPage(main));
        // Back returns from the article's web page to the blog list.
        main.onBackPressed();
        idle(300);

        SwipeRefreshLayout swipeLayout = main.findViewById(R.id.swipe_layout);
        try {
            WebContent.setFeedStatus(500);
            pull(swipeLayout);
            // The refresh callback sets the refreshing state at once; the failed fetch must clear
            // it.
            assertTrue(swipeLayout.isRefreshing());
            runUntil("the error message", 10_000, () -> main.findViewById(com.google.android.material.R.id.snackbar_text) != null);
            assertEquals("An error has occurred. Please try again",
                    ((TextView) main.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
            // A failed fetch empties the list rather than keeping the earlier articles.
            assertEquals(0, articles.getAdapter().getItemCount());
            assertFalse(swipeLayout.isRefreshing());
        } finally {
            // Restoring status 200 in finally keeps a failed assertion from leaving the feed
            // answering with errors.
            WebContent.setFeedStatus(200);
        }
        pull(swipeLayout);
        runUntil("the reloaded articles", 10_000, () -> articles.getAdapter().getItemCount() == 3);
        assertFalse(swipeLayout.isRefreshing());
    }
}
