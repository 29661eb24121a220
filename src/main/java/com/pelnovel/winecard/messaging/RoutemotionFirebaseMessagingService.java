/*
 * Receives Firebase Cloud Messaging pushes and turns each one into either a system notification or
 * an in-app dialog; it also passes refreshed registration tokens to AppController. handleIntent
 * sends messages that carry both data and a notification straight to onMessageReceived, which
 * hands those with a notification to handleRemoteMessage. That method builds a NotificationPayload
 * from the data map. It then picks the output by whether the app process is in the foreground and
 * whether the bottom navigation activity exists. The JSON it stores under the "msg" extras is what
 * NotificationActivity later parses, so both sides must keep the same keys and nesting.
 */
package com.pelnovel.winecard.messaging;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;
import com.pelnovel.winecard.ui.splashscreen.SplashScreenActivity;

import java.util.List;

import analytics.Analytics;

public class RoutemotionFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "RoutemotionMessagingSvc";

    /**
     * Returns true only when a running process with exactly this name has foreground importance; a
     * null process list or no match gives false. It is called with the app's package name, so a
     * backgrounded app process counts as not running.
     */
    private boolean isProcessRunning(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                        processInfo.processName.equals(processName)) {
                    return true;
                }
            }
        } else {
            return false;
        }

        return false;
    }

    /**
     * Turns the message data into a NotificationPayload and a "msg" extras Bundle holding its
     * JSON, then produces one of three outputs. These are a system notification when the app is
     * not in the foreground, a dialog on the bottom navigation activity, or NotificationActivity
     * started in a new task. A foreground coupon message for an active, unblocked member produces
     * nothing.
     */
    private void handleRemoteMessage(final RemoteMessage remoteMessage) {
        Bundle extras = new Bundle();
        Gson gson = new Gson();

        // Round-trips the data through Gson so fields map onto NotificationPayload by name; any
        // other keys are dropped. Data values are strings, so the link's JSON text becomes its
        // object first.
        JsonObject data = gson.toJsonTree(remoteMessage.getData()).getAsJsonObject();
        // A link value that is not valid JSON makes JsonParser throw, so this method ends before
        // any notification or dialog is built.
        if (data.has("link")) {
            data.add("link", JsonParser.parseString(data.get("link").getAsString()));
        }
        final NotificationPayload notificationPayload = gson.fromJson(data, NotificationPayload.class);
        // Gson leaves null fields out of this JSON, which is why NotificationActivity finds no
        // "coupon" key for messages without a coupon.
        extras.putString("msg", gson.toJson(notificationPayload));

        final String body = notificationPayload.getBody();
        final String title = notificationPayload.getTitle();
        final String couponCode = notificationPayload.getCoupon();

        // Check if the application is in the foreground
        if (!isProcessRunning(getApplicationContext(), getApplicationContext().getPackageName())) {

            // Create notification view
            RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_extended_only_text);
            notificationView.setImageViewResource(R.id.notificationIcon, R.drawable.ic_launcher_notification_small);
            notificationView.setTextViewText(R.id.notificationTitle, title);
            notificationView.setTextViewText(R.id.notificationMessage, body);

            // Intent
            Intent intent;
            // With the main screen alive, only the dialog activity is opened. Otherwise the app
            // starts from the splash screen, which reads the message from flat "title", "body" and
            // "coupon" extras.
            if (AppController.getInstance().getBottomNavigationActivity() != null) {
                intent = new Intent(this, NotificationActivity.class);
            } else {
                intent = new Intent(this, SplashScreenActivity.class);
                intent.putExtra("title", title).putExtra("body", body).putExtra("coupon", couponCode);
            }
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the
            // top and finishes the activities above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // NotificationActivity expects exactly this nesting: the intent extra "msg" is the
            // Bundle, and that Bundle's "msg" is the JSON string.
            intent.putExtra("msg", extras);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses the matching PendingIntent for the
            // same target activity and replaces its extras with this message's.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            String channelId = getString(R.string.default_notification_channel_id);
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(R.drawable.ic_launcher_notification_small)
                            .setContentTitle(title)
                            .setContentText(body)
                            .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                            .setCustomBigContentView(notificationView)
                            .setExtras(extras)
                            .setAutoCancel(true)
                            .setOnlyAlertOnce(true)
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "Wine Travel Card",
                    NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists does not add another one, so repeating
            // this for each message keeps a single channel.
            notificationManager.createNotificationChannel(channel);

            // With the fixed id 0, each new message replaces the previous notification.
            // setOnlyAlertOnce keeps the sound from playing again when it replaces one that is
            // still showing.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        } else {
            // The app is in the foreground here; the membership test matches the one in
            // NotificationActivity.onCreate.
            boolean userLoggedIn = MembershipManager.getSharedMembership().isMembershipActive();
            if (couponCode != null && userLoggedIn && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked()) {
                return;
            } else {
                final Activity activity = AppController.getInstance().getBottomNavigationActivity();
                if (activity != null) {
                    // onMessageReceived runs off the main thread, so the dialog is built and shown
                    // through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            BottomNavigationActivity activity = AppController.getInstance().getBottomNavigationActivity();
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.RoutemotionDialog));
                            builder.setTitle(title);
                            builder.setMessage(body);
                            // AlertDialog buttons dismiss the dialog after their listener runs, so
                            // neither listener closes it itself.
                            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (couponCode != null) {
                                        Analytics.logEvent("'OK' inside Coupon Notification", null, "button clicked");

                                        BottomNavigationActivity activity = AppController.getInstance().getBottomNavigationActivity();
                                        if (activity != null) {
                                            // open membership fragment
                                            activity.showMembershipWithCoupon(couponCode);
                                        }
                                    }
                                }
                            });
                            if (couponCode != null) {
                                builder.setNegativeButton(getResources().getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Analytics.logEvent("'Maybe later' inside Coupon Notification", null, "button clicked");
                                    }
                                });
                            }
                            Dialog dialog = builder.create();
                            // Outside taps do not close the dialog, but the back key still cancels
                            // it.
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    });
                } else {
                    // No bottom navigation activity is alive, so NotificationActivity shows the
                    // message instead. FLAG_ACTIVITY_NEW_TASK is required to start an activity
                    // from a service context.
                    Intent intent = new Intent(this, NotificationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("msg", extras);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * Store token
     */
    private void storeToken(String token) {
        // Sets the token on AppController first, then asks AppController to send the device token
        // to the server.
        AppController.getInstance().setDeviceToken(token);
        AppController.getInstance().sendDeviceTokenToServer();
    }

    /**
     * A message goes straight to onMessageReceived only when getData() and getNotification() are both non-null.
     * Anything else, including an exception while building the RemoteMessage, falls back to the
     * superclass.
     */
    @Override
    public void handleIntent(Intent intent) {
        try {
            Bundle bundle = intent.getExtras();

            RemoteMessage remoteMessage = new RemoteMessage(bundle);
            if (remoteMessage.getData() != null && remoteMessage.getNotification() != null) {
                onMessageReceived(remoteMessage);
            } else {
                super.handleIntent(intent);
            }
        } catch (Exception e) {
            super.handleIntent(intent);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Messages with a null getNotification() are only logged.
        if (remoteMessage.getNotification() != null) {
            handleRemoteMessage(remoteMessage);
        }
    }

    @Override
    public void onNewToken(String token) {
        // Runs for each new registration token; only the event is logged, not the token value.
        Log.d(TAG, "Refreshed token");
        storeToken(token);
    }
}
