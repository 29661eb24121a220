package constants;

public final class RatingConstants {

    /** A rating in half stars: the ordinal divided by 2 is the number of stars (FOUR = 8 = 4 stars). */
    public enum RatingThreshold {
        /**
         * The order is the value: inserting or reordering constants changes every threshold.
         */
        NONE, HALF, ONE, ONE_AND_A_HALF, TWO, TWO_AND_A_HALF, THREE, THREE_AND_A_HALF, FOUR, FOUR_AND_A_HALF, FIVE;

        public float stars() {
            // For example, THREE_AND_A_HALF has ordinal 7 and gives 3.5 stars.
            return ordinal() / 2.0f;
        }
    }

    /** Ratings from this one up count as positive. */
    public static final RatingThreshold kRatingThreshold = RatingThreshold.FOUR;

    private RatingConstants() {
    }
}
