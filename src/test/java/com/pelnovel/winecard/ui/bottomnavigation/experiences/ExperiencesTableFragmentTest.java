/*
 * Opens the experiences tab with a catalog entry that puts the boat-tours type at sequence
 * position 3. It checks that types are listed in sequence order with their experience names and
 * entity-type labels. It also checks that tapping the first card's selection button opens that
 * experience's details.
 */
package com.pelnovel.winecard.ui.bottomnavigation.experiences;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.commons.entity_details.EntityDetailsFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.CatalogStore;

public class ExperiencesTableFragmentTest extends AppTestBase {

    /**
     * A 1200dp-tall screen gives room for both type sections, so both cards can be found.
     */
    @Test
    @Config(qualifiers = "h1200dp")
    public void listsExperiencesUnderTheirTypeInSequenceOrderAndOpensOne() {
        // The boat tours type moves after the hikes type.
        CatalogStore.put("{\"key\":\"soe_1\",\"sequence_order\":3,\"name\":\"Boat tours\",\"entity_type_key\":\"ety_5\","
                + "\"experiences_keys_sorted\":[\"bto_1\"]}");
        BottomNavigationActivity main = startAtMainScreen();
        main.findViewById(R.id.navigation_experiences).performClick();
        idle(300);

        View list = main.findViewById(R.id.experienceList);
        assertEquals(Arrays.asList("Hikes", "Boat Tours"), texts(list, R.id.experience_type_name));
        assertEquals(Arrays.asList("Glen Gorge Trail", "Seneca Sunset Cruise"),
                texts(list, R.id.cardDestinationNameTextView));
        assertEquals(Arrays.asList("Hike", "Boat Tour"), texts(list, R.id.cardEntityTypeTextView));

        // findViewById returns the first selection button in the tree, which belongs to Glen Gorge
        // Trail.
        list.findViewById(R.id.cardSelectionButton).performClick();
        idle(500);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The last fragment the manager holds is taken as the newly opened details page.
        Fragment top = fragments.get(fragments.size() - 1);
        assertEquals(EntityDetailsFragment.class, top.getClass());
        assertEquals("Glen Gorge Trail", ((EntityDetailsFragment) top).getEntityName());
    }

    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        // Only visible matches are read, so hidden views sharing the id drop out of the list.
        for (View v : views(root, v -> v.getId() == id && v.getVisibility() == View.VISIBLE)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }
}
