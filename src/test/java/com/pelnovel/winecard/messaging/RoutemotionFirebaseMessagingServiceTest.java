/*
 * Tests the push-message service by building intents shaped like FCM deliveries and handing them
 * straight to the service. The tests then read what the service produced: the posted notification
 * and its tap intent, or the dialog shown on screen. `inBackground` makes the app's process look
 * cached, so a push produces a notification rather than a dialog. The last test sends a new device
 * token and checks that it is recorded once by the stub server and not sent again on the app's
 * next start.
 */
package com.pelnovel.winecard.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.utils.web.WebViewFragment;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.splashscreen.SplashScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.MemberStore;
import stubserver.Recorded;

public class RoutemotionFirebaseMessagingServiceTest extends AppTestBase {

    /** Delivers a push message as the FCM SDK hands it to the service (a notification with data). */
    private static void push(String title, String body, String coupon) {
        // Passes no link, so the extras hold only the title, body and optional coupon.
        push(title, body, coupon, null);
    }

    /** The same with a link, whose data value is its JSON text. */
    private static void push(String title, String body, String coupon, String link) {
        // The `gcm.n.*` extras form the notification part, and title and body are repeated as
        // plain data keys, so the service sees both.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "123456789012")
                .putExtra("gcm.n.e", "1").putExtra("gcm.n.title", title).putExtra("gcm.n.body", body)
                .putExtra("title", title).putExtra("body", body);
        // The coupon and link extras are added only when given, so their absence can be tested.
        if (coupon != null) {
            intent.putExtra("coupon", coupon);
        }
        if (link != null) {
            intent.putExtra("link", link);
        }
        // The service is created through Robolectric and `handleIntent` is called directly, so
        // handling finishes before this returns.
        Robolectric.buildService(RoutemotionFirebaseMessagingService.class).create().get().handleIntent(intent);
    }

    private static void inBackground() {
        // The shadowed `ActivityManager` reports only this process. Because its importance is
        // `IMPORTANCE_CACHED`, the app counts as not in the foreground.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = app().getPackageName();
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** The intent the posted notification opens when tapped. */
    private static Intent tapNotification() {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the notification posted with id 0 and returns the intent its pending intent wraps,
        // without sending it.
        return shadowOf(shadowOf(manager).getNotification(0).contentIntent).getSavedIntent();
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog exists or the latest one is dismissed. The text is read from
        // the standard `android.R.id.message` view.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void backgroundMessageIsNotifiedAndItsTapShowsIt() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("tutorialActiveKey", false).commit();
        inBackground();
        push("Harvest news", "The new vintage is out", null);
        Intent tap = tapNotification();
        // A plain message's tap reopens the app through the splash screen.
        assertEquals(SplashScreenActivity.class.getName(), tap.getComponent().getClassName());
        // the expanded view's icon shows on its white background
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The expanded `RemoteViews` are inflated into a throwaway parent so the icon's tint can
        // be read.
        ImageView icon = shadowOf(manager).getNotification(0).bigContentView.apply(app(), new FrameLayout(app()))
                .findViewById(R.id.notificationIcon);
        assertNotEquals(Color.WHITE, icon.getImageTintList().getDefaultColor());
        launch(tap);
        // The splash screen starts the main screen, which then shows the message carried by the
        // tap intent.
        assertTrue(launch(nextStartedActivity(30_000)).get() instanceof BottomNavigationActivity);
        runUntil("the message dialog", 5_000, () -> "The new vintage is out".equals(shownMessage()));

        // The link goes as JSON text; a message with a link is opened by `NotificationActivity`
        // instead of the splash screen.
        push("Tasting weekend", "Free tastings on Saturday", null, "{\"text\":\"Programme\",\"url\":\"https://www.app-site.example/events\"}");
        tap = tapNotification();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        Activity notification = launch(tap).get();
        runUntil("the message dialog", 5_000, () -> "Free tastings on Saturday".equals(shownMessage()));
        // After the dialog is cancelled and 300 ms pass, `NotificationActivity` must have finished
        // itself.
        ShadowDialog.getLatestDialog().cancel();
        idle(300);
        assertTrue(notification.isFinishing());
    }

    @Test
    public void foregroundCouponMessageOffersMembershipWithItButNotToAMember() {
        // Here the main screen is running, so the push shows a dialog directly instead of a
        // notification.
        BottomNavigationActivity main = startAtMainScreen();
        MemberStore.addCoupon("HARVEST10", 0, 10, 0, "cre_1");
        push("Harvest offer", "10% off your card", "HARVEST10");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("10% off your card", shownMessage());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the checkout with the coupon", 10_000, () -> main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof WebViewFragment));

        logInMember();
        // Counts the dialogs shown so far, because the member's push must add none.
        int shown = ShadowDialog.getShownDialogs().size();
        push("Harvest offer", "10% off your card", "HARVEST10");
        // Gives any dialog 500 ms to appear before the count is compared.
        idle(500);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void newTokenIsSentOnceAndNotAgainAtTheNextStart() {
        // A `NEW_TOKEN` intent with a `token` extra is how FCM hands the service a new
        // registration token.
        Robolectric.buildService(RoutemotionFirebaseMessagingService.class).create().get()
                .handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "tok-1"));
        runUntil("the token at the server", 10_000, () -> Recorded.deviceTokens().containsKey(AppController.deviceId)
                && "tok-1".equals(Recorded.deviceTokens().get(AppController.deviceId).get("devtok")));
        // The `sentTokenToServer` preference marks the token as delivered, and the next start
        // relies on it.
        runUntil("the token marked as sent", 5_000, () -> AppController.getInstance().getSharedPreferences().getBoolean("sentTokenToServer", false));

        Recorded.reset();
        // Clears the recorded requests first, so any upload during this second start would show in
        // `Recorded`.
        app().onCreate(); // the app's next start, over the same stored preferences
        idle(2_000);
        // The token is read back from the stored preferences, yet no new upload reaches the server
        // because the sent flag is set.
        assertEquals("tok-1", AppController.deviceToken);
        assertTrue(Recorded.deviceTokens().isEmpty());
    }
}
