package ratinglisteners;

/** Told the feedback text the user wrote in the rating prompt. */
public interface FeedbackListener {
    /**
     * The message is passed on as the prompt gives it; nothing here trims or checks it.
     */
    void onFeedback(String message);
}
