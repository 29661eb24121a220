// Stand-in for the scroll delegate of the CircleFlowIndicator of a taptwo ViewFlow fork
// (org.taptwo.android.widget), which no Maven repository serves. Written from this app's use of it.
package org.taptwo.android.widget;

/** Told by a CircleFlowIndicator each time its flow scrolls. */
public interface FlowIndicatorDelegate {

    /**
     * @param position  the selected page (the one the scroll started from)
     * @param scrollX   the flow's horizontal scroll in pixels, over all pages (page n starts at n * pageWidth)
     * @param pageWidth the width of one page in pixels
     */
    void onFlowScrolled(int position, float scrollX, float pageWidth);
}
