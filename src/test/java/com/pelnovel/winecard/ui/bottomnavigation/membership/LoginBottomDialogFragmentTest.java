/*
 * Tests the login sheet on the membership tab against members stored in the stub server.
 * `openLogin`, `type` and `logIn` are static, so other tests can open the sheet and log in. `type`
 * fires each field's focus listener around `setText` so the sheet checks input as it would when
 * typed. `submit` clears the error, presses login and waits for the server's reply message. The
 * tests cover a successful login showing the active card, input checks and each refusal the server
 * can give.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubserver.MemberStore;

public class LoginBottomDialogFragmentTest extends AppTestBase {

    /**
     * Set through the instance `openLogin` or directly by a test; used to read string resources
     * and views.
     */
    private BottomNavigationActivity main;

    private View openLogin() {
        main = startAtMainScreen();
        return openLogin(main);
    }

    static View openLogin(BottomNavigationActivity main) {
        runUntil("membership tab", 10_000, () -> MembershipFragmentTest.tab(main) != null);
        // The `clickHere` link opens the sheet, which is added under the tag `LoginBottomDialog`.
        MembershipFragmentTest.tab(main).findViewById(R.id.clickHere).performClick();
        idle(300);
        return ((LoginBottomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LoginBottomDialog")).getView();
    }

    static void type(View sheet, String email, String password) {
        EditText e = sheet.findViewById(R.id.emailAddress);
        EditText p = sheet.findViewById(R.id.password);
        // Each field's focus is gained and lost around `setText`, which triggers the sheet's
        // per-field checks.
        e.getOnFocusChangeListener().onFocusChange(e, true);
        e.setText(email);
        e.getOnFocusChangeListener().onFocusChange(e, false);
        p.getOnFocusChangeListener().onFocusChange(p, true);
        p.setText(password);
        p.getOnFocusChangeListener().onFocusChange(p, false);
    }

    /** Logs in through the sheet and waits until the tab shows the given view. */
    public static void logIn(BottomNavigationActivity main, String email, String password, int shownView) {
        View sheet = openLogin(main);
        type(sheet, email, password);
        sheet.findViewById(R.id.loginButton).performClick();
        // `shownView` is the view id that must become visible on the tab, such as
        // `R.id.loggedInContainer`.
        runUntil("the member's view", 15_000, () -> MembershipFragmentTest.tab(main).findViewById(shownView).getVisibility() == View.VISIBLE);
    }

    private String submit(View sheet, String email, String password) {
        type(sheet, email, password);
        TextView error = sheet.findViewById(R.id.errorMessage);
        // Clearing the error makes the wait end on this reply's message, not the last one.
        error.setText("");
        View button = sheet.findViewById(R.id.loginButton);
        assertTrue(button.isEnabled());
        button.performClick();
        runUntil("the login reply", 15_000, () -> error.getText().length() > 0);
        // The button stays disabled after a reply. The next `submit` retypes both fields, which
        // enables it again, as the check before the click confirms.
        assertFalse(button.isEnabled());
        return error.getText().toString();
    }

    @Test
    public void aPayingMemberLogsInAndTheTabShowsTheirActiveCard() {
        // Times are in epoch seconds; 30 × 86400 = 2,592,000 seconds puts expiry 30 days ahead.
        long now = System.currentTimeMillis() / 1000;
        long expires = now + 30 * 86400;
        MemberStore.addMember("ann@example.com", "secret1", "ann", "Lee", "cre_2", now, expires);
        main = startAtMainScreen();
        logIn(main, "ann@example.com", "secret1", R.id.loggedInContainer);

        View tab = MembershipFragmentTest.tab(main);
        assertEquals(View.GONE, tab.findViewById(R.id.loggedOutContainer).getVisibility());
        // The stored first name "ann" is shown capitalised in the greeting.
        assertEquals("Cheers Ann,", ((TextView) tab.findViewById(R.id.salutationLoggedInTextView)).getText().toString());
        assertEquals("Three-month pass", ((TextView) tab.findViewById(R.id.cardLoggedInNameTextView)).getText().toString());
        // Expiry seconds × 1000 give milliseconds, formatted as "MM / dd / yyyy" in the default
        // locale, as the tab shows it.
        assertEquals("Expiration Date: " + new SimpleDateFormat("MM / dd / yyyy", Locale.getDefault()).format(new Date(expires * 1000)),
                ((TextView) tab.findViewById(R.id.expirationDateMessageTextView)).getText().toString());
        assertTrue(MembershipManager.getSharedMembership().isMembershipActive());
        assertEquals("cre_2", MembershipManager.getSharedMembership().getPurchasedCardEdition().getCardEditionKey());
    }

    @Test
    public void badInputIsFlaggedAndEachServerRefusalShowsItsMessage() {
        long now = System.currentTimeMillis() / 1000;
        // The server-side cases: Bob is blocked, Cara has no card edition, and Dan's expiry value
        // is 0.
        MemberStore.setBlocked(MemberStore.addMember("bob@example.com", "secret2", "Bob", "Ray", "cre_1"), true);
        MemberStore.addMember("cara@example.com", "secret3", "Cara", "Moe", null);
        MemberStore.addMember("dan@example.com", "secret4", "Dan", "Fox", "cre_1", now, 0);
        View sheet = openLogin();
        TextView error = sheet.findViewById(R.id.errorMessage);
        View button = sheet.findViewById(R.id.loginButton);

        type(sheet, "not-an-email", "abc");
        // Both field errors show together, joined by a newline.
        assertEquals(main.getString(R.string.email_format_invalid) + "\n" + main.getString(R.string.password_too_short),
                error.getText().toString());
        assertFalse(button.isEnabled());
        type(sheet, "ann@example.com", "abcdef");
        // With valid input the error view is hidden, though it keeps its place in the layout.
        assertEquals(View.INVISIBLE, error.getVisibility());
        assertTrue(button.isEnabled());

        // No member with this address exists in this test, so the server refuses the email and
        // password.
        assertEquals(main.getString(R.string.login_failed_email_or_password), submit(sheet, "ann@example.com", "abcdef"));
        assertEquals(main.getString(R.string.login_failed_member_blocked), submit(sheet, "bob@example.com", "secret2"));
        assertEquals(main.getString(R.string.unable_to_retrieve_cards), submit(sheet, "cara@example.com", "secret3"));
        assertEquals(main.getString(R.string.unexpected_error_occurred), submit(sheet, "dan@example.com", "secret4"));
        // None of the refused logins may leave an active membership behind.
        assertFalse(MembershipManager.getSharedMembership().isMembershipActive());
    }
}
