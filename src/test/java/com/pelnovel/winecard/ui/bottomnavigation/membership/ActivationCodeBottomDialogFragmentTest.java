/*
 * Tests the membership tab's activation-code sheet from code entry to an active card.
 * `openCodeSheet`, `type` and `redeem` are static, so other tests reuse them. The flow opens the
 * sheet from the tab and types a code while firing the field's focus listener by hand. A valid
 * code opens `ActivationCodeSubscribeFragment` in the page container. `subscribe` fills and
 * submits that form, after which the tab shows the logged-in card. `submit` clears the error text
 * and waits for a new one, so each call returns the reply to its own attempt.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import stubserver.MemberStore;
import stubserver.StubServer;

public class ActivationCodeBottomDialogFragmentTest extends AppTestBase {

    /**
     * Set by each test from `startAtMainScreen`.
     */
    BottomNavigationActivity main;

    static View openCodeSheet(BottomNavigationActivity main) {
        // The tab's view may not exist yet right after start, so the test waits up to 10 seconds.
        runUntil("membership tab", 10_000, () -> MembershipFragmentTest.tab(main) != null);
        MembershipFragmentTest.tab(main).findViewById(R.id.useAnActivationCodeContainer).performClick();
        idle(300);
        // The sheet is found by its fragment tag after the 300 ms idle lets the transaction run.
        return ((ActivationCodeBottomDialogFragment) main.getSupportFragmentManager().findFragmentByTag("ActivationCodeBottomDialogFragment")).getView();
    }

    static void type(View sheet, String code) {
        EditText field = sheet.findViewById(R.id.activationCode);
        // The sheet formats and checks the code when the field loses focus, so focus gain and loss
        // are fired by hand around `setText`. For example, "ab12" becomes "AB1 - 2" with the
        // length error shown.
        field.getOnFocusChangeListener().onFocusChange(field, true);
        field.setText(code);
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    /** Redeems the code in the sheet and returns the subscribe form it opens. */
    static View redeem(BottomNavigationActivity main, String code) {
        View sheet = openCodeSheet(main);
        type(sheet, code);
        // The redeem button is enabled only once the code has passed the sheet's checks.
        assertTrue(sheet.findViewById(R.id.processActivationCodeButton).isEnabled());
        sheet.findViewById(R.id.processActivationCodeButton).performClick();
        runUntil("the subscribe form", 15_000, () -> main.getSupportFragmentManager().findFragmentById(R.id.page_container) instanceof ActivationCodeSubscribeFragment);
        idle(300);
        return main.getSupportFragmentManager().findFragmentById(R.id.page_container).getView();
    }

    private String submit(View sheet, String code) {
        type(sheet, code);
        TextView error = sheet.findViewById(R.id.errorMessage);
        // Clearing the error first makes the wait below end on the new reply rather than on a
        // message left from the previous attempt.
        error.setText("");
        sheet.findViewById(R.id.processActivationCodeButton).performClick();
        runUntil("the redeem reply", 15_000, () -> error.getText().length() > 0);
        return error.getText().toString();
    }

    private static void subscribe(View form) {
        ((TextView) form.findViewById(R.id.email_edit_text)).setText("Eve@Example.com");
        ((TextView) form.findViewById(R.id.first_name_edit_text)).setText("eve");
        ((TextView) form.findViewById(R.id.last_name_edit_text)).setText("stone");
        ((CheckBox) form.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        form.findViewById(R.id.activateMembershipButton).performClick();
    }

    @Test
    public void aFormLeftWhileItsActivationRunsStillBringsTheActiveCard() {
        // The code is stored in upper case but typed in lower case, so redeeming must not depend
        // on letter case.
        MemberStore.addActivationCode("ABC123XYZ", "cre_4");
        main = startAtMainScreen();
        subscribe(redeem(main, "abc123xyz"));
        // Leaving the form right after activating must not stop the activation from finishing.
        main.onBackPressed();
        runUntil("the active card", 15_000, () -> MembershipFragmentTest.tab(main) != null
                && MembershipFragmentTest.tab(main).findViewById(R.id.loggedInContainer).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aValidCodeOpensTheFormAndSubscribingStoresTheMembershipWithCheers() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports a 1000 ms length so players can prepare and play under
        // Robolectric. The create listener collects each player the app makes.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        MemberStore.addActivationCode("ABC123XYZ", "cre_4");

        main = startAtMainScreen();
        View form = redeem(main, "abc123xyz");
        assertEquals("Annual pass", ((TextView) form.findViewById(R.id.item_label)).getText().toString());
        // "abc123xyz" is upper-cased and grouped in threes joined by " - ".
        assertEquals("ABC - 123 - XYZ", ((TextView) form.findViewById(R.id.activation_code_formatted)).getText().toString());
        subscribe(form);
        runUntil("the active card", 15_000, () -> MembershipFragmentTest.tab(main) != null
                && MembershipFragmentTest.tab(main).findViewById(R.id.loggedInContainer).getVisibility() == View.VISIBLE);

        assertEquals("Annual pass", ((TextView) MembershipFragmentTest.tab(main).findViewById(R.id.cardLoggedInNameTextView)).getText().toString());
        assertEquals("Cheers Eve,", ((TextView) MembershipFragmentTest.tab(main).findViewById(R.id.salutationLoggedInTextView)).getText().toString());
        assertTrue(MembershipManager.getSharedMembership().isMembershipActive());
        assertEquals(MemberStore.memberByEmail("eve@example.com").get("member_token"), MembershipManager.getSharedMembership().getMember().getMemberToken());
        // Exactly one player is created during activation, and it is playing when the card
        // appears.
        assertEquals(1, players.size());
        assertTrue(players.get(0).isPlaying());
    }

    @Test
    public void aShortCodeIsFlaggedAndRefusedCodesAndNetworkErrorsShowTheirMessages() throws Exception {
        main = startAtMainScreen();
        View sheet = openCodeSheet(main);
        // An empty code gets its own message rather than the 9-character one.
        type(sheet, "");
        assertEquals(main.getString(R.string.activation_code_format_empty), ((TextView) sheet.findViewById(R.id.errorMessage)).getText().toString());
        type(sheet, "ab12");
        assertEquals("AB1 - 2", ((EditText) sheet.findViewById(R.id.activationCode)).getText().toString());
        assertEquals(main.getString(R.string.activation_code_should_be_9_chars), ((TextView) sheet.findViewById(R.id.errorMessage)).getText().toString());
        assertFalse(sheet.findViewById(R.id.processActivationCodeButton).isEnabled());

        // The server is made unreachable for one attempt. The `finally` block restores it even if
        // the assertion fails, so the later attempts reach the server.
        StubServer.setReachable(false);
        try {
            assertEquals(main.getString(R.string.network_error_occurred), submit(sheet, "ABC123XYZ"));
        } finally {
            StubServer.setReachable(true);
        }
        // Five distinct unknown codes, `XYZ987650` through `XYZ987654`, are each refused as
        // invalid or expired.
        for (int i = 0; i < 5; i++) {
            assertEquals(main.getString(R.string.activation_code_invalid_or_expired), submit(sheet, "XYZ98765" + i));
        }
        // The sixth attempt repeats the first code and gets the too-many-attempts message, so the
        // limit counts attempts, not distinct codes.
        assertEquals(main.getString(R.string.activation_code_too_many_failed_attempts), submit(sheet, "XYZ987650"));
    }
}
