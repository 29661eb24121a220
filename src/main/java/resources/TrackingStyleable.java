package resources;

import com.pelnovel.winecard.R;

/**
 * The tracking attributes TrackedClickLinearLayout reads from its layout XML: index 0
 * trackingButtonName, 1 trackingEventName, 2 trackingStep, 3 trackingWhileAtDestinationName
 * (declare-styleable TrackedClickLinearLayout in res/values/core.xml).
 */
public class TrackingStyleable {
    /**
     * Indices follow the declare-styleable's order; reordering attributes there shifts the indices
     * listed above.
     */
    public static final int[] tracking = R.styleable.TrackedClickLinearLayout;
}
