/*
 * Drives the app through three launches with the first-launch time set three days back, and checks
 * that the rate-the-app dialog appears only on the third. It then submits a 4.5-star rating and
 * checks that the stub server received exactly one user action with code "8" carrying that rating.
 * Last, it checks that the on-device queue in shared preferences drained to an empty JSON array.
 */
package com.pelnovel.winecard.common.core.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.pelnovel.winecard.AppTestBase;
import com.pelnovel.winecard.common.core.AppController;
import com.pelnovel.winecard.ui.bottomnavigation.BottomNavigationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import stubserver.Recorded;

public class UserActionTrackerTest extends AppTestBase {

    /** The rate-the-app dialog when it is showing, else null. */
    private static Dialog ratingPrompt() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog counts as the rating prompt only while it is showing and only if its window
        // holds a RatingBar, so any other latest dialog yields null.
        return dialog != null && dialog.isShowing() && first(dialog.getWindow().getDecorView(), RatingBar.class) != null ? dialog : null;
    }

    private static String queue() {
        // Reads the queued user actions as stored in the app's shared preferences; an absent key
        // reads as the empty string, never as "[]".
        return AppController.getInstance().getSharedPreferences().getString("PRO_userActionArray", "");
    }

    @Test
    public void ratingPromptAfterThreeLaunchesOverThreeDaysSendsTheRatingAndEmptiesTheQueue() {
        startAtMainScreen();
        // the first launch was three days ago
        app().getSharedPreferences("rating_dialog", Context.MODE_PRIVATE).edit()
                .putLong("firstLaunchTime", System.currentTimeMillis() - 3 * 24 * 3600_000L).commit();
        // The main screen started above is the first launch and the one below is the second, so
        // neither may show the prompt; only the third launch does.
        assertNull(ratingPrompt());
        launch(new Intent(app(), BottomNavigationActivity.class));
        assertNull(ratingPrompt());
        launch(new Intent(app(), BottomNavigationActivity.class));
        Dialog prompt = ratingPrompt();

        first(prompt.getWindow().getDecorView(), RatingBar.class).setRating(4.5f);
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil("the rating at the server", 10_000, () -> Recorded.userActions().size() == 1);
        Map<String, Object> rating = Recorded.userActions().get(0);
        assertEquals("8", rating.get("act"));
        assertTrue(String.valueOf(rating.get("aoj")).contains("\"userRating\":4.5"));
        // queued on the device until the server took it
        runUntil("the queue emptied", 5_000, () -> queue().equals("[]"));
    }
}
