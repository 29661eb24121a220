/*
 * LinearLayout that logs an analytics button click with its configured button name, at-destination
 * name and step whenever a click is handled. The values are read from XML attributes, and the
 * setters can override them.
 */
package com.pelnovel.winecard.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import analytics.Analytics;
import resources.TrackingStyleable;

public class TrackedClickLinearLayout extends LinearLayout {
    private String mTrackingButtonName = null;
    private String mTrackingWhileAtDestinationName = null;
    private String mTrackingStep = null;

    public TrackedClickLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Attribute indices 0, 3 and 2 are read; an absent attribute leaves its field null.
        TypedArray attributes = context.obtainStyledAttributes(attrs, TrackingStyleable.tracking);

        // button name
        if (attributes.hasValue(0)) {
            mTrackingButtonName = attributes.getString(0);
        }

        // name while at destination
        if (attributes.hasValue(3)) {
            mTrackingWhileAtDestinationName = attributes.getString(3);
        }

        // step
        if (attributes.hasValue(2)) {
            mTrackingStep = attributes.getString(2);
        }
    }

    /**
     * Logs immediately with the caller's step instead of the stored one, whether or not any click
     * happened.
     */
    public void trackClick(String step) {
        Analytics.logButtonClick(
                mTrackingButtonName,
                mTrackingWhileAtDestinationName,
                step
        );
    }

    @Override
    public boolean performClick() {
        boolean performedClick = super.performClick();

        // Logs only when the superclass reports a handled click, that is, when a click listener
        // ran.
        if (performedClick) {
            Analytics.logButtonClick(
                    mTrackingButtonName,
                    mTrackingWhileAtDestinationName,
                    mTrackingStep
            );
        }

        return performedClick;
    }

    /**
     * These setters replace any value read from XML and affect later logging.
     */
    public void setTrackingButtonName(String buttonName) {
        mTrackingButtonName = buttonName;
    }

    public void setTrackingStep(String step) {
        mTrackingStep = step;
    }

    public void setTrackingWhileAtDestinationName(String whileAtDestinationName) {
        mTrackingWhileAtDestinationName = whileAtDestinationName;
    }
}
