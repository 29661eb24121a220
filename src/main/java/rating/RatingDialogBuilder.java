/*
 * The fluent setters only store settings in fields; show() then reads and updates counters kept in
 * the "rating_dialog" preferences and, when due, starts a chain of dialogs: the optional question,
 * the star dialog, then rated(), which branches to the in-app review or the feedback box.
 * askLater() resets the counters, while the stored rated flag makes every later show() return at
 * once. showGoogleInAppReview() is best called well before show(), because its ReviewInfo arrives
 * asynchronously and a positive answer given before it arrives opens no review.
 */
package rating;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.text.InputType;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.pelnovel.winecard.R;

import constants.RatingConstants;
import ratinglisteners.FeedbackListener;
import ratinglisteners.RatingListener;

/**
 * The rate-the-app prompt. Each show() counts one launch; the prompt appears once the app has been launched
 * launchTimes times over at least daysUntilPrompt days since the first launch, or once eventsUntilPrompt
 * events have been counted. It asks for stars (half steps) and tells the confirm listener; a rating from the
 * threshold up goes on to Google's in-app review when showGoogleInAppReview() was called, a lower one to the
 * feedback box when the feedback option is on. After a rating it is not shown again; "later" or cancelling
 * starts the count anew.
 */
public class RatingDialogBuilder {

    private static final String PREFS_NAME = "rating_dialog";
    private static final String KEY_LAUNCH_COUNT = "launchCount";
    private static final String KEY_FIRST_LAUNCH_TIME = "firstLaunchTime";
    private static final String KEY_EVENT_COUNT = "eventCount";
    private static final String KEY_RATED = "rated";
    /**
     * One day in milliseconds, 86,400,000; elapsed time is divided by it to count whole days.
     */
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final Activity activity;
    private final SharedPreferences preferences;

    /**
     * With the defaults of 0 launches and 0 days the first show() already qualifies: launchCount 1
     * >= 0 and 0 days >= 0.
     */
    private int launchTimes = 0;
    private int daysUntilPrompt = 0;
    /**
     * 0 turns the event route off, since eventsReached requires a positive value.
     */
    private int eventsUntilPrompt = 0;
    private int maxStars = 5;
    /**
     * Compared through stars(): FOUR gives 4.0, so 4 or 4.5 stars go to the review and 3.5 or
     * fewer to feedback; the bar's value is compared as is, whatever maxStars is.
     */
    private RatingConstants.RatingThreshold ratingThreshold = RatingConstants.kRatingThreshold;
    private boolean cancelable = true;
    /**
     * 0 lets AlertDialog.Builder take the activity theme's default alert dialog style.
     */
    private int style = 0;
    private boolean showRatingDialog = true;
    private boolean showFeedbackOption = false;
    private boolean showPrompt = false;
    private FeedbackListener feedbackListener;
    private RatingListener confirmListener;

    /**
     * Stays null until showGoogleInAppReview(); reviewInfo is set only when the flow request
     * succeeds.
     */
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;

    public RatingDialogBuilder(Activity activity) {
        this.activity = activity;
        this.preferences = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public RatingDialogBuilder setLaunchTimes(int launchTimes) {
        this.launchTimes = launchTimes;
        return this;
    }

    public RatingDialogBuilder setDaysUntilPrompt(int daysUntilPrompt) {
        this.daysUntilPrompt = daysUntilPrompt;
        return this;
    }

    public RatingDialogBuilder setEventsUntilPrompt(int eventsUntilPrompt) {
        this.eventsUntilPrompt = eventsUntilPrompt;
        return this;
    }

    public RatingDialogBuilder setMaxStars(int maxStars) {
        this.maxStars = maxStars;
        return this;
    }

    public RatingDialogBuilder setRatingThreshold(RatingConstants.RatingThreshold ratingThreshold) {
        this.ratingThreshold = ratingThreshold;
        return this;
    }

    public RatingDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /** The dialogs' theme (a style resource). */
    public RatingDialogBuilder setStyle(int style) {
        this.style = style;
        return this;
    }

    /** Whether the stars are asked for; without them a positive answer goes straight to the in-app review. */
    public RatingDialogBuilder setShowRatingDialog(boolean showRatingDialog) {
        this.showRatingDialog = showRatingDialog;
        return this;
    }

    /** Whether a rating below the threshold leads to a feedback box. */
    public RatingDialogBuilder setShowFeedbackOption(boolean showFeedbackOption) {
        this.showFeedbackOption = showFeedbackOption;
        return this;
    }

    public RatingDialogBuilder setFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
        return this;
    }

    public RatingDialogBuilder setConfirmListener(RatingListener confirmListener) {
        this.confirmListener = confirmListener;
        return this;
    }

    /** Whether a yes/not-now question comes before the stars. */
    public RatingDialogBuilder setShowPrompt(boolean showPrompt) {
        this.showPrompt = showPrompt;
        return this;
    }

    /** Uses Google Play's in-app review for positive answers; its review flow is requested now, ahead of use. */
    public RatingDialogBuilder showGoogleInAppReview() {
        reviewManager = ReviewManagerFactory.create(activity);
        // Completes later; a positive answer given before then finds reviewInfo still null.
        reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                reviewInfo = task.getResult();
            }
        });
        return this;
    }

    /** Counts this launch and shows the prompt if its time has come. */
    public void show() {
        // Once rated, launches are no longer even counted.
        if (preferences.getBoolean(KEY_RATED, false)) {
            return;
        }
        long now = System.currentTimeMillis();
        long firstLaunchTime = preferences.getLong(KEY_FIRST_LAUNCH_TIME, 0);
        // 0 means no first launch is stored yet, so this call becomes the first launch.
        if (firstLaunchTime == 0) {
            firstLaunchTime = now;
        }
        int launchCount = preferences.getInt(KEY_LAUNCH_COUNT, 0) + 1;
        // Stored before the check, so each call counts as a launch whether or not the prompt
        // appears.
        preferences.edit().putLong(KEY_FIRST_LAUNCH_TIME, firstLaunchTime).putInt(KEY_LAUNCH_COUNT, launchCount).apply();

        // Days are whole days, rounded down: with launchTimes 5 and daysUntilPrompt 3, a fifth
        // launch 2.9 days after the first gives 2 and does not qualify yet.
        boolean launchesReached = launchCount >= launchTimes && (now - firstLaunchTime) / DAY_MS >= daysUntilPrompt;
        // The event count is only read here.
        boolean eventsReached = eventsUntilPrompt > 0 && preferences.getInt(KEY_EVENT_COUNT, 0) >= eventsUntilPrompt;
        if (!launchesReached && !eventsReached) {
            return;
        }

        if (showPrompt) {
            showQuestion();
        } else {
            askForRating();
        }
    }

    /**
     * Shared by the question and the star dialog: cancelling either, with back or an outside tap
     * while cancelable, resets the count just as "later" does.
     */
    private AlertDialog.Builder dialogBuilder() {
        return new AlertDialog.Builder(activity, style).setCancelable(cancelable)
                .setOnCancelListener(dialog -> askLater());
    }

    private void showQuestion() {
        dialogBuilder()
                .setTitle(R.string.rating_prompt_title)
                .setMessage(R.string.rating_prompt_message)
                .setPositiveButton(R.string.rating_prompt_yes, (dialog, which) -> askForRating())
                .setNegativeButton(R.string.maybe_later, (dialog, which) -> askLater())
                .show();
    }

    private void askForRating() {
        // Without the star dialog the app is marked rated at once, so the prompt does not return
        // even if no review flow can be shown.
        if (!showRatingDialog) {
            preferences.edit().putBoolean(KEY_RATED, true).apply();
            launchGoogleInAppReview();
            return;
        }

        final RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(maxStars);
        // Half steps match the half-star values of RatingThreshold.
        ratingBar.setStepSize(0.5f);
        ratingBar.setRating(0);
        LinearLayout container = new LinearLayout(activity);
        container.setGravity(android.view.Gravity.CENTER_HORIZONTAL);
        int padding = dp(16);
        container.setPadding(padding, padding, padding, 0);
        container.addView(ratingBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog dialog = dialogBuilder()
                .setTitle(R.string.rating_dialog_title)
                .setMessage(R.string.rating_dialog_message)
                .setView(container)
                .setPositiveButton(R.string.rating_dialog_submit, (d, which) -> rated(ratingBar.getRating()))
                .setNegativeButton(R.string.maybe_later, (d, which) -> askLater())
                .show();

        // No stars, nothing to submit.
        final Button submitButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // getButton returns the button only once the dialog is shown, which is why this follows
        // show().
        submitButton.setEnabled(false);
        // Clearing the stars back to 0 disables submit again.
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> submitButton.setEnabled(rating > 0));
    }

    private void rated(float rating) {
        // Marked rated before any listener runs, so the prompt ends whatever branch follows; e.g.
        // 3.5 stars with the feedback option off does nothing more.
        preferences.edit().putBoolean(KEY_RATED, true).apply();
        if (confirmListener != null) {
            confirmListener.onRated(rating);
        }
        if (rating >= ratingThreshold.stars()) {
            launchGoogleInAppReview();
        } else if (showFeedbackOption) {
            askForFeedback();
        }
    }

    private void askForFeedback() {
        final EditText feedbackText = new EditText(activity);
        feedbackText.setHint(R.string.rating_feedback_hint);
        feedbackText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        feedbackText.setMinLines(3);
        LinearLayout container = new LinearLayout(activity);
        int padding = dp(16);
        container.setPadding(padding, padding, padding, 0);
        container.addView(feedbackText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // A builder of its own, without the cancel listener: the rating is already stored, so
        // cancelling here resets no counters.
        new AlertDialog.Builder(activity, style)
                .setCancelable(cancelable)
                .setTitle(R.string.rating_feedback_title)
                .setView(container)
                .setPositiveButton(R.string.rating_feedback_send, (dialog, which) -> {
                    String message = feedbackText.getText().toString().trim();
                    // A blank or whitespace-only message is not reported.
                    if (feedbackListener != null && !message.isEmpty()) {
                        feedbackListener.onFeedback(message);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void launchGoogleInAppReview() {
        // Does nothing when showGoogleInAppReview() was not called or its request failed or has
        // not yet completed.
        if (reviewManager != null && reviewInfo != null) {
            reviewManager.launchReviewFlow(activity, reviewInfo);
        }
    }

    /** Not now: the launches and days are counted again from here. */
    private void askLater() {
        // The rated flag is left unset and the first launch becomes now rather than 0, so
        // daysUntilPrompt counts from this answer.
        preferences.edit().putInt(KEY_LAUNCH_COUNT, 0).putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis()).apply();
    }

    private int dp(int value) {
        // Converts dp to pixels and truncates: 16 dp at density 2.0 gives 32.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, activity.getResources().getDisplayMetrics());
    }
}
