/*
 * Passes its context and layout attributes straight to the library search bar and adds no behavior
 * of its own.
 */
package com.pelnovel.winecard.ui.bottomnavigation.offers.search;

import android.content.Context;
import android.util.AttributeSet;

public class OffersSearchBar extends com.mancj.materialsearchbar.MaterialSearchBar {
    public OffersSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
