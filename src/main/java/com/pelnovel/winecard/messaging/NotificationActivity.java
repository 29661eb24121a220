/*
 * Shows a push message as a themed alert dialog inside its own activity, and closes the activity
 * once the user answers or cancels. onCreate unwraps the intent extra "msg", a Bundle whose own
 * "msg" entry is the JSON text written by the messaging service. It parses the title, body and
 * optional coupon, then either finishes at once or calls showDialog. A coupon message gets no
 * dialog when an active, unblocked member is signed in. Each early exit, parse error and dialog
 * answer ends in finish().
 */
package com.pelnovel.winecard.messaging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;

import com.pelnovel.winecard.R;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.common.core.membership.MembershipManager;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.json.JSONObject;

import analytics.Analytics;

public class NotificationActivity extends AppCompatActivity {
    /**
     * Holds this activity so the anonymous dialog listeners below can call finish() on it.
     */
    private Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // If any level of the nested extras is missing (the intent extras, the "msg" Bundle or its
        // "msg" string), the activity finishes without showing anything.
        Bundle intentBundle = getIntent().getExtras();
        Log.d(AppController.TAG, "NotificationActivity - onCreate - extras: " + intentBundle);
        if (intentBundle == null) {
            context.finish();
            return;
        }

        Bundle messagesBundle = (Bundle) intentBundle.get("msg");
        if (messagesBundle == null) {
            context.finish();
            return;
        }

        String jsonMessage = (String) messagesBundle.get("msg");
        if (jsonMessage == null) {
            context.finish();
            return;
        }

        try {
            // getString throws JSONException when "body" or "title" is absent, and the catch below
            // then finishes the activity.
            JSONObject obj = new JSONObject(jsonMessage);
            String body = obj.getString("body");
            String title = obj.getString("title");
            // The coupon is optional and missing from the payload when not set
            String couponCode = obj.isNull("coupon") ? null : obj.getString("coupon");

            boolean userLoggedIn = MembershipManager.getSharedMembership().isMembershipActive();
            // A coupon message is dropped only when membership is active, the member exists and
            // the member is not blocked. A null member or a blocked member still sees the dialog.
            if (couponCode != null && userLoggedIn && MembershipManager.getSharedMembership().getMember() != null && !MembershipManager.getSharedMembership().getMember().isBlocked()) {
                context.finish();
            } else { // Show notification
                if (body != null && title != null) {
                    showDialog(title, body, couponCode);
                }
            }
        } catch (Exception e) {
            context.finish();
        }
    }

    /**
     * Builds the dialog with the RoutemotionDialog theme wrapped around this activity. OK always
     * finishes; with a coupon it first logs the click and asks the bottom navigation activity to
     * open membership with that code. 'Maybe later' is added only for coupon messages. Back or
     * outside-tap cancellation also finishes, so each way the user closes the dialog ends the
     * activity.
     */
    private void showDialog(String title, String body, String couponCode) {
        // create builder
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RoutemotionDialog));

        // set title and message
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(body);

        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (couponCode != null) {
                    Analytics.logEvent("'OK' inside Coupon Notification", null, "button clicked");

                    BottomNavigationActivity activity = AppController.getInstance().getBottomNavigationActivity();
                    // With no bottom navigation activity alive, the coupon is not applied, but the
                    // activity still finishes.
                    if (activity != null) {
                        // open membership fragment
                        activity.showMembershipWithCoupon(couponCode);
                    }
                }

                context.finish();
            }
        });

        if (couponCode != null) {
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.maybe_later), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Analytics.logEvent("'Maybe later' inside Coupon Notification", null, "button clicked");
                    context.finish();
                }
            });
        }

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                context.finish();
            }
        });

        // show it
        alertDialog.show();
    }
}
