package com.pelnovel.winecard.common.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

/**
 * Style the span's text with {@code Typeface} other than the one currently
 * set in the {@code TextView} that uses it.
 *
 */

public class CustomTypefaceSpan extends TypefaceSpan {
    private final Typeface newType;

    public CustomTypefaceSpan(String family, Typeface type) {
        super(family);
        newType = type;
    }

    private static void applyTypeface(Paint ds, Typeface newType) {
        // Save and put back the font's style attributes
        int oldStyle;
        Typeface old = ds.getTypeface();
        if (old == null) {
            oldStyle = Typeface.NORMAL;
        } else {
            oldStyle = old.getStyle();
        }

        // These are style bits the old face had and the new face lacks. They are faked so bold or
        // italic survives the font swap.
        int fake = oldStyle & ~newType.getStyle();

        if ((fake & Typeface.BOLD) != 0) {
            ds.setFakeBoldText(true);
        }

        if ((fake & Typeface.ITALIC) != 0) {
            // This negative skew slants the text to imitate italic.
            ds.setTextSkewX(-0.25f);
        }

        ds.setTypeface(newType);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyTypeface(ds, newType);
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        applyTypeface(ds, newType);
    }
}
