/*
 * Opens the discounts table from the logged-out membership page and from the More tab, then checks
 * its contents. These are the year substituted into the header, the regions and offer names in
 * order, each row's discount sentences and new-discount badge, and that tapping a row opens the
 * entity's details. A second test asks the app controller to refresh the bottom navigation and
 * checks that the table is rebuilt with the same eight offers.
 */
package com.pelnovel.winecard.ui.bottomnavigation.discounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import stubserver.CatalogStore;

/**
 * A 2000dp-tall screen gives room for every row at once, so searches over the view tree can reach
 * all eight offers.
 */
@Config(qualifiers = "h2000dp")
public class DiscountsTableFragmentTest extends AppTestBase {

    private BottomNavigationActivity main;

    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The last fragment the manager holds is taken as the one on top.
        return fragments.get(fragments.size() - 1);
    }

    @Test
    public void listsTheOffersByRegionWithTheirDiscountsAndOpensOne() {
        // Overrides catalog text ttr_53 so the header's %year% placeholder is shown replaced by
        // the current calendar year.
        CatalogStore.put("{\"key\":\"ttr_53\",\"pk\":53,\"text\":\"Card discounts %year%\",\"language\":\"en\"}");
        main = startAtMainScreen();
        main.findViewById(R.id.viewDiscountsLoggedOutButton).performClick();
        idle(500);
        View table = top().requireView();
        assertEquals("Card discounts " + Calendar.getInstance().get(Calendar.YEAR),
                ((TextView) table.findViewById(R.id.discountHeaderTextView)).getText().toString());
        assertEquals(Arrays.asList("Seneca Lake", "Keuka Lake"), texts(table, R.id.region_name));
        assertEquals(Arrays.asList("Lakeview Ridge Winery", "Glacier Hollow Cellars", "Two Lakes Brewing",
                "Stone Ridge Distillery", "Bluff Point Vineyards", "Hammond Slope Wine Co.", "Crooked Lake Ales",
                "Meadow Creek Cheese"), texts(table, R.id.entity_name_text_view));
        // Rows are taken in the order the view search returns them, so index 0 is Lakeview Ridge
        // Winery's row.
        View first = row(table, 0);
        assertEquals("Two tastings for the price of one, once per card.\n10% off every bottle you buy, every visit.",
                ((TextView) first.findViewById(R.id.discount_sentences_text_view)).getText().toString());
        // The first offer is flagged as new; the second row keeps its badge's space but hides it.
        assertEquals(View.VISIBLE, first.findViewById(R.id.new_discount_badge).getVisibility());
        assertEquals(View.INVISIBLE, row(table, 1).findViewById(R.id.new_discount_badge).getVisibility());

        row(table, 1).performClick();
        idle(500);
        assertEquals("Glacier Hollow Cellars", ((EntityDetailsFragment) top()).getEntityName());
    }

    @Test
    public void fromTheMoreTabAndRebuiltWhenTheMembershipChanges() {
        main = startAtMainScreen();
        main.findViewById(R.id.navigation_more).performClick();
        idle(300);
        // The first More page is the discounts page.
        ((ViewGroup) main.findViewById(android.R.id.list)).getChildAt(0).performClick();
        idle(500);
        View list = top().requireView().findViewById(R.id.discountList);

        // Refreshing the bottom navigation, as a membership change does, must replace the discount
        // list view rather than reuse it.
        AppController.getInstance().refreshBottomNavigation();
        idle(500);
        View rebuilt = top().requireView().findViewById(R.id.discountList);
        assertNotSame(list, rebuilt);
        assertEquals(8, texts(rebuilt, R.id.entity_name_text_view).size());
    }

    private static View row(View table, int index) {
        // Indexes into every discount row under the table; fails with an index error if there are
        // fewer rows than index plus one.
        return views(table, v -> v.getId() == R.id.discounts_table_row).get(index);
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Every match is read, visible or not.
        for (View v : views(root, v -> v.getId() == id)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }
}
