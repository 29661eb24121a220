/*
 * Opens the first experience's details page from the experiences tab and checks what it shows and
 * where its buttons lead. The top fragment of the activity's manager is taken as the current page,
 * and each step waits until the expected fragment type is on top. One test follows dialing, the
 * in-app website and two ways back. The other follows a non-member from the offer to the
 * membership tab.
 */
package com.pelnovel.winecard.ui.commons.entity_details;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.bottomnavigation.experiences.ExperiencesTableFragment;
import com.pelnovel.winecard.ui.bottomnavigation.membership.MembershipFragment;

import org.junit.Test;
import org.robolectric.Shadows;

import java.util.List;

public class EntityDetailsFragmentTest extends AppTestBase {

    private BottomNavigationActivity main;

    /**
     * Takes the last fragment in the manager's list as the page on top; an empty list would throw.
     */
    private Fragment top() {
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        return fragments.get(fragments.size() - 1);
    }

    private String text(int id) {
        // requireView throws if the top fragment has no view yet, so text is read only after a
        // wait for that fragment.
        return ((TextView) top().requireView().findViewById(id)).getText().toString();
    }

    /** From the start: the experiences tab, then the first experience's details. */
    private View openFirstExperience() {
        main = startAtMainScreen();
        main.findViewById(R.id.navigation_experiences).performClick();
        idle(300);
        // findViewById returns the first matching view, so this clicks the first experience card's
        // button.
        main.findViewById(R.id.cardSelectionButton).performClick();
        // Waiting for isResumed as well as the type ensures the details view exists before it is
        // returned.
        runUntil("the details", 5_000, () -> top() instanceof EntityDetailsFragment && top().isResumed());
        return top().requireView();
    }

    @Test
    public void showsThePlaceOpensItsWebsiteInTheAppAndGoesBack() {
        View details = openFirstExperience();
        assertEquals("Seneca Sunset Cruise", text(R.id.entityNameTitle));
        assertEquals("1 Lakefront Park, Geneva, NY", text(R.id.entityAddress));
        assertEquals("A two-hour cruise on Seneca Lake at sunset, with wine from the shore's wineries.",
                text(R.id.entityDesctiptionText));
        assertEquals("$5 off any ticket, every time.", text(R.id.entityDiscountSentenceTextView1));
        assertEquals("$5 OFF", text(R.id.entityDiscountBadgeTextView1));
        // The chip group holds one chip per amenity; this experience has two.
        assertEquals(2, ((ViewGroup) details.findViewById(R.id.entityAmenitiesChipGroup)).getChildCount());
        runUntil("the picture", 10_000, () -> {
            // The wait ends once the slider's first ImageView has a drawable.
            ImageView slide = first(details.findViewById(R.id.entityPicturesSlider), ImageView.class);
            return slide != null && slide.getDrawable() != null;
        });

        main.findViewById(R.id.callUsButton).performClick();
        // The call button starts an ACTION_DIAL intent with a tel: URI, which opens the dialer
        // with the number filled in rather than placing the call.
        Intent dial = nextStartedActivity(2_000);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1 607 555 0109", dial.getData().toString());

        main.findViewById(R.id.website).performClick();
        runUntil("the web page", 5_000, () -> top() instanceof WebViewFragment && top().isResumed());
        WebView web = top().requireView().findViewById(R.id.webview);
        // The website opens inside the app in a WebViewFragment, its URL ending with the place key
        // bto_1.
        assertEquals("https://www.app-site.example/places/bto_1", Shadows.shadowOf(web).getLastLoadedUrl());

        // The system back returns from the web page to the details, and the page's own back button
        // then returns to the experiences list.
        main.onBackPressed();
        runUntil("the details again", 5_000, () -> top() instanceof EntityDetailsFragment);
        details.findViewById(R.id.entityDetailsBackButton).performClick();
        runUntil("the experiences", 5_000, () -> top() instanceof ExperiencesTableFragment);
    }

    @Test
    public void aNonMemberIsSentToTheMembershipTab() {
        View details = openFirstExperience();
        View become = details.findViewById(R.id.becomeAMemberContainer);
        // The details page hides the bottom navigation; leaving it for the membership tab shows it
        // again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
        assertEquals(View.VISIBLE, become.getVisibility());
        assertEquals("Become a member to access this offer", text(R.id.entityDiscountBecomeAMemberTopBar));
        become.performClick();
        runUntil("the membership tab", 5_000, () -> top() instanceof MembershipFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom_navigation).getVisibility());
    }

}
