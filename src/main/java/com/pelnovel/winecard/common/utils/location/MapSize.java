/*
 * A mutable width and height pair giving a MapRect's extent in map units.
 */
package com.pelnovel.winecard.common.utils.location;

public class MapSize {

    public double width;
    public double height;

    public MapSize(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
