/*
 * An axis-aligned rectangle made of an origin and a size; the constructor builds both from four
 * raw doubles.
 */
package com.pelnovel.winecard.common.utils.location;

public class MapRect {

    public MapPoint origin;
    public MapSize size;

    public MapRect(double originX, double originY, double sizeW, double sizeH) {
        this.origin = new MapPoint(originX, originY);
        this.size = new MapSize(sizeW, sizeH);
    }
}
