// Stand-in for the flow indicator interface of the taptwo ViewFlow library (org.taptwo.android.widget),
// which no Maven repository serves. Written from this app's use of it: a ViewFlow tells its indicator
// which page is selected and how far it has scrolled.
package org.taptwo.android.widget;

import android.view.View;

public interface FlowIndicator {

    /** The flow this indicator shows. */
    void setViewFlow(ViewFlow viewFlow);

    /** The flow has scrolled horizontally from oldh to h pixels (and vertically from oldv to v). */
    void onScrolled(int h, int v, int oldh, int oldv);

    /** The flow has settled on the page at position, shown by view. */
    void onSwitched(View view, int position);
}
