package com.pelnovel.winecard.common.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.common.core.membership.MembershipManager;

import org.junit.Test;

import cipher.StringCipher;

public class AppControllerTest extends AppTestBase {

    /** The value kept for this device in the cloud database, or null. */
    private static String backup() {
        String[] value = new String[1];
        // A separate flag, because a missing value also reads as null and value alone cannot tell
        // "done" from "not yet".
        boolean[] read = new boolean[1];
        FirebaseDatabase.getInstance().getReference("prefs/wtc/" + AppController.deviceId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
                read[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // A cancelled read counts as done with no value, so backup() returns null.
                read[0] = true;
            }
        });
        runUntil("the cloud value", 2_000, () -> read[0]);
        return value[0];
    }

    @Test
    public void membershipIsBackedUpEncryptedAndRestoredByAReinstall() throws Exception {
        startAtMainScreen();
        logInMember();
        String token = MembershipManager.getSharedMembership().getMember().getMemberToken();
        // Polled, because the backup is written asynchronously; each poll is a fresh single read.
        runUntil("the backup", 5_000, () -> backup() != null);
        // The stored value must not show the token in plain text, yet must hold it once decrypted.
        assertFalse(backup().contains(token));
        assertTrue(StringCipher.decrypt(backup()).contains(token));

        // reinstalled on the same device: the app's data is gone, the cloud database keeps the backup; the device
        // id comes from ANDROID_ID, which a device keeps (Robolectric has none, so the app drew one at random)
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, AppController.deviceId);
        // Clears the app's stored data as a reinstall does; the cloud copy stays.
        AppController.getInstance().getSharedPreferences().edit().clear().commit();
        // Start-up runs again on the same Application, and the restore is awaited below.
        app().onCreate();
        runUntil("the membership restored", 5_000, () ->
                AppController.getInstance().getSharedPreferences().getString("PRO_member", "").contains(token));
    }
}
