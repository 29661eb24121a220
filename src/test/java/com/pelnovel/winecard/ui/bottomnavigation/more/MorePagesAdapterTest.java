/*
 * Tests the More tab's list of pages and the pages it opens. `labels` reads each row's text by
 * building row views from the adapter, skipping header and footer rows. `tap` finds a row by its
 * label, clicks it and returns the newest fragment from `top`. `started` skips started activities
 * until one has the wanted action. The tests cover sequence order and row icons, restoring each
 * page after the screen is recreated, and the pages that open web links, a mail chooser or a
 * browser fallback.
 */
package com.pelnovel.winecard.ui.bottomnavigation.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.discounts.DiscountsTableFragment;
import com.pelnovel.winecard.ui.bottomnavigation.flxinfo.ExternalLinksPageFragment;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.CatalogStore;

public class MorePagesAdapterTest extends AppTestBase {

    /**
     * Set by `openMoreTab` and replaced after each recreate, since `recreate` makes a new
     * activity.
     */
    private BottomNavigationActivity main;

    private BottomNavigationActivity openMoreTab() {
        main = startAtMainScreen();
        main.findViewById(R.id.navigation_more).performClick();
        idle(300);
        return main;
    }

    private static List<String> labels(ListView list, int id) {
        List<String> labels = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Adapter positions include header and footer rows, so the loop runs from the header count
        // to count minus footers. Each row is built fresh with no recycled view.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            labels.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return labels;
    }

    /** Taps the row of the list whose label (view id) reads the text; returns the fragment on top. */
    private Fragment tap(ListView list, int id, String label) {
        // Adds the header count back to turn a label's index into an adapter position.
        int row = labels(list, id).indexOf(label) + list.getHeaderViewsCount();
        list.getAdapter().getView(row, null, list).performClick();
        idle(300);
        return top();
    }

    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The last fragment in the manager's list is taken as the page on top.
        return fragments.get(fragments.size() - 1);
    }

    private void back() {
        main.onBackPressed();
        idle(300);
    }

    private static Intent started(String action) {
        Intent intent;
        // Other activity starts are discarded, each wait lasting up to 3 seconds, until one has
        // the action.
        do {
            intent = nextStartedActivity(3_000);
        } while (!intent.getAction().equals(action));
        return intent;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePagesInSequenceOrderAndOpensEachByItsCode() {
        // The replacement is group 1 followed by a literal "0", since there is only one group. So
        // `mpg_10`'s `sequence_order` 10 becomes 0, and the list must follow `sequence_order`
        // rather than storage order.
        CatalogStore.put(CatalogStore.get("mpg_10").replaceFirst("(\"sequence_order\":\\s*)10", "$10"));
        ListView list = openMoreTab().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("About the pass", "Discounts", "Finger Lakes info", "Social", "FAQs", "Blog",
                "Featured", "Privacy and terms", "Rate the app", "Settings"), labels(list, R.id.name_label));
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            assertNotNull(((ImageView) list.getAdapter().getView(i, null, list).findViewById(R.id.icon_image)).getDrawable());
        }

        assertTrue(tap(list, R.id.name_label, "Discounts") instanceof DiscountsTableFragment);
        back();
        Fragment faqs = tap(list, R.id.name_label, "FAQs");
        // The FAQs page sets the toolbar title to its own name.
        assertEquals("FAQs", text(main.getWindow().getDecorView(), R.id.action_toolbar_title));
        ListView questions = faqs.getView().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("How do I use my card?", "How long is my card valid?", "Can I share my card?"),
                labels(questions, R.id.question_label));
        // The answer of the second question is checked by its opening words.
        assertTrue(labels(questions, R.id.answer_label).get(1).startsWith("From the day you buy it"));
        back();
        assertTrue(tap(list, R.id.name_label, "Blog") instanceof BlogFragment);
        back();
        assertTrue(tap(list, R.id.name_label, "Featured") instanceof FeaturedFragment);
        back();
        Fragment about = tap(list, R.id.name_label, "About the pass");
        assertTrue(about instanceof MorePageFragment);
        assertEquals("About the pass", text(about.getView(), R.id.morePageTitle));
        assertTrue(text(about.getView(), R.id.morePageText).startsWith("The pass gives you discounts at wineries"));
        back();

        tap(list, R.id.name_label, "Rate the app");
        // "Rate the app" starts a view intent for the store page of the app's package.
        assertEquals(Uri.parse("market://details?id=com.pelnovel.winecard"), started(Intent.ACTION_VIEW).getData());
    }

    @Test
    public void eachPageIsRestoredWhenTheScreenIsRecreated() {
        openMoreTab();
        for (String page : Arrays.asList("FAQs", "About the pass", "Finger Lakes info", "Privacy and terms", "Featured")) {
            // the recreated main screen opens its tab again, so the More list stays on top
            Class<?> type = tap(top().getView().findViewById(android.R.id.list), R.id.name_label, page).getClass();
            main.recreate();
            idle(500);
            // The new activity instance is fetched from `AppController`, because the old one is
            // gone after `recreate`.
            main = AppController.getInstance().getBottomNavigationActivity();
            // The page name serves as the failure message; the matching fragment must also have a
            // view.
            assertTrue(page, main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> type.isInstance(f) && f.getView() != null));
        }
    }

    @Test
    public void infoSocialAndPrivacyPagesOpenTheirLinks() {
        // Removes `pic_26` and any trailing comma from `elk_3`, so one link has no picture key.
        CatalogStore.put(CatalogStore.get("elk_3").replaceFirst("\"picture_key\":\\s*\"pic_26\",?", ""));
        ListView list = openMoreTab().findViewById(android.R.id.list);

        Fragment info = tap(list, R.id.name_label, "Finger Lakes info");
        assertTrue(info instanceof ExternalLinksPageFragment);
        ListView links = info.getView().findViewById(android.R.id.list);
        assertEquals(Arrays.asList("Visitor centre", "Lake ferries", "Wine trail guide"),
                labels(links, R.id.external_link_title_label));
        // a row recycled for the link without a picture doesn't take the first link's
        View row = links.getAdapter().getView(links.getHeaderViewsCount(), null, links);
        // The first row's view is passed in as the recycled view for the third row, the link
        // without a picture.
        ImageView picture = links.getAdapter().getView(links.getHeaderViewsCount() + 2, row, links).findViewById(R.id.external_links_image);
        idle(1_000);
        // After a second of loading, the placeholder `image_missing` must show rather than the
        // first link's image.
        assertEquals(R.drawable.image_missing, Shadows.shadowOf(picture.getDrawable()).getCreatedFromResId());
        tap(links, R.id.external_link_title_label, "Lake ferries");
        assertEquals("https://www.app-site.example/links/ferries", shownWebPage(main));
        back();
        // Two backs close the web page and then the links page.
        back();

        Fragment privacy = tap(list, R.id.name_label, "Privacy and terms");
        privacy.getView().findViewById(R.id.viewPrivacyPolicy).performClick();
        idle(300);
        assertEquals("https://www.app-site.example/privacy-terms", shownWebPage(main));
        back();
        privacy.getView().findViewById(R.id.viewTermsAndCond).performClick();
        idle(300);
        assertEquals("https://www.app-site.example/online-terms", shownWebPage(main));
        back();
        back();

        ViewGroup buttons = tap(list, R.id.name_label, "Social").getView().findViewById(R.id.socialButtonsContainer);
        // Four social buttons. The tests use child 0 for the blog, child 1 for Instagram and child
        // 3 for mail.
        assertEquals(4, buttons.getChildCount());
        assertEquals("Read our blog", text(buttons.getChildAt(0), R.id.socialButton));
        buttons.getChildAt(0).performClick();
        idle(300);
        assertTrue(top() instanceof BlogFragment);
        back();
        buttons.getChildAt(3).performClick();
        // The mail button starts a chooser; the wrapped intent's first `EXTRA_EMAIL` entry is the
        // contact address.
        Intent mail = started(Intent.ACTION_CHOOSER).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // no Instagram app here: its button falls back to the web page
        Shadows.shadowOf(app()).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        ShadowPackageManager packages = Shadows.shadowOf(main.getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter https = new IntentFilter(Intent.ACTION_VIEW);
        https.addCategory(Intent.CATEGORY_DEFAULT);
        https.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, https);
        Uri web = Uri.parse("https://www.app-site.example/social/instagram");
        assertEquals("Follow us on Instagram", text(buttons.getChildAt(1), R.id.socialButton));
        buttons.getChildAt(1).performClick();
        // With only a browser able to handle it, the Instagram button's view intent carries the
        // web address.
        assertEquals(web, started(Intent.ACTION_VIEW).getData());
    }
}
