/*
 * A mutable x/y point in the projected map plane, used by RootAreaBounds.
 */
package com.pelnovel.winecard.common.utils.location;

public class MapPoint {

    public double x, y;
    public MapPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
