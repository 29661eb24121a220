package results;

/** The outcome type of the rating prompt's callbacks; the app's callbacks return none (null). */
public final class RatingResult {

    /**
     * Private and never called here, so null is the only value of this type.
     */
    private RatingResult() {
    }
}
