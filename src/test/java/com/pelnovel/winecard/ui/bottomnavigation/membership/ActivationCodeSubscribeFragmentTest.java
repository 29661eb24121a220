/*
 * Fills in the form reached by redeeming an activation code and checks its validation. An empty
 * submit flags email, first name, last name and the privacy-policy checkbox, and a malformed
 * address gets the invalid-email message. A complete form whose email already belongs to a member
 * is refused by the server with a dialog, and the membership stays inactive.
 */
package com.pelnovel.winecard.ui.bottomnavigation.membership;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubserver.MemberStore;

public class ActivationCodeSubscribeFragmentTest extends AppTestBase {

    private static String text(View form, int id) {
        // Reads a view's text as a plain string; the view with that id must be a TextView or the
        // cast fails.
        return ((TextView) form.findViewById(id)).getText().toString();
    }

    @Test
    public void eachFieldIsCheckedAndAnEmailWithAnActiveCardIsRefused() {
        MemberStore.addMember("max@example.com", "secret5", "Max", "Oak", "cre_1");
        MemberStore.addActivationCode("QQQ111WWW", "cre_2");
        BottomNavigationActivity main = startAtMainScreen();
        // Uses the activation-code sheet test's helper to redeem the code and get back the
        // subscribe form.
        View form = ActivationCodeBottomDialogFragmentTest.redeem(main, "QQQ111WWW");

        form.findViewById(R.id.activateMembershipButton).performClick();
        assertEquals(main.getString(R.string.members_email_must_be_set), text(form, R.id.email_error));
        assertEquals(main.getString(R.string.members_first_name_must_be_set), text(form, R.id.first_name_error));
        assertEquals(main.getString(R.string.members_last_name_must_be_set), text(form, R.id.last_name_error));
        assertEquals(View.VISIBLE, form.findViewById(R.id.checkbox_privacy_policy_error).getVisibility());
        ((TextView) form.findViewById(R.id.email_edit_text)).setText("max@example");
        form.findViewById(R.id.activateMembershipButton).performClick();
        assertEquals(main.getString(R.string.invalid_email), text(form, R.id.email_error));

        ((TextView) form.findViewById(R.id.email_edit_text)).setText("max@example.com");
        ((TextView) form.findViewById(R.id.first_name_edit_text)).setText("Max");
        ((TextView) form.findViewById(R.id.last_name_edit_text)).setText("Oak");
        ((CheckBox) form.findViewById(R.id.checkbox_privacy_policy)).setChecked(true);
        form.findViewById(R.id.activateMembershipButton).performClick();
        // The refusal comes back from the server, so the test waits up to 15 s for a dialog to
        // show.
        runUntil("the refusal", 15_000, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(main.getString(R.string.activation_code_subscribe_active_member_already_exists),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The refused submit must leave the local membership inactive.
        assertFalse(MembershipManager.getSharedMembership().isMembershipActive());
    }
}
