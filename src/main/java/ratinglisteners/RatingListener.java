package ratinglisteners;

/** Told the stars the user gave in the rating prompt. */
public interface RatingListener {
    /**
     * A float, so a fractional star value passes through as it is.
     */
    void onRated(float rating);
}
