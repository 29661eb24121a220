package com.pelnovel.winecard.common.utils.location;

import android.location.Location;

import com.pelnovel.winecard.common.datamodel.catalog.Maps;

/**
 * Bounding box of one root area, built from its map's corner coordinates and also stored as a
 * rectangle in projected map points.
 */
public class RootAreaBounds {

    private String rootAreaKey = null;
    LocationCoordinate upperLeft;
    LocationCoordinate lowerRight;
    MapRect rootAreaRectBoundary = null;
    /**
     * About 2834.6 points per metre, which equals 72 points per inch.
     */
    double POINTS_PER_METER = 2834.645669291339;
    double POLE_RADIUS = 6356752.314;
    double EQUATOR_RADIUS = 6378127;
    final double MKMapHeight = POLE_RADIUS * Math.PI * POINTS_PER_METER;
    final double MKMapWidth = EQUATOR_RADIUS * (2.0 * Math.PI) * POINTS_PER_METER;

    public RootAreaBounds(String rootAreaKey, Maps mapsItem) {
        // With a null key or map every field stays null, and containsLocation or
        // distanceFromBounds would then throw NullPointerException.
        if ((rootAreaKey != null) && (mapsItem != null)) {
            this.rootAreaKey = rootAreaKey;

            double upperleftLat = mapsItem.getUpperleftLat();
            double upperleftLon = mapsItem.getUpperleftLon();
            upperLeft = new LocationCoordinate(upperleftLat, upperleftLon);

            double lowerrightLat = mapsItem.getLowerrightLat();
            double lowerrightLon = mapsItem.getLowerrightLon();
            lowerRight = new LocationCoordinate(lowerrightLat, lowerrightLon);

            MapPoint upperLeftPoint = toPoint(upperLeft);
            MapPoint lowerRightPoint = toPoint(lowerRight);
            // Sizes are absolute, so corners given in either order still give a non-negative width
            // and height.
            rootAreaRectBoundary = new MapRect(upperLeftPoint.x, upperLeftPoint.y, Math.abs(lowerRightPoint.x - upperLeftPoint.x), Math.abs(lowerRightPoint.y - upperLeftPoint.y));
        }
    }

    /**
     * Inverse of toPoint: y runs back through sinh and arctan to latitude, x runs back to
     * longitude. Both are reduced modulo 1 first.
     */
    LocationCoordinate toCoordinate(MapPoint p)
    {
        double x = p.x / MKMapWidth;
        double y = p.y / MKMapHeight;

        LocationCoordinate coordinate = new LocationCoordinate();

        // keep y in 0...1, then make it go from -1 to 1
        y = y % 1.0;
        y *= 2;

        // latitude is the arctan of sinh(y)
        y = ((Math.PI * y) - Math.PI);
        double absSinHP = ((Math.exp(y) - Math.exp(-y)) / 2);
        coordinate.latitude = Math.atan(absSinHP) * (180.0 / Math.PI);

        double tempX = x % 1.0;
        x = tempX;

        // x goes from 0 ... 1 within the map, so convert it to -180 ... 180
        coordinate.longitude = x * 360 - 180;

        return coordinate;
    }
    MapPoint toPoint(LocationCoordinate coord)
    {
        double y;
        double latRad = coord.latitude * (Math.PI / 180.0);
        // Mercator y, ln(tan(lat) + sec(lat)) / 2pi. At lat 0 this is 0, so after the shift y is
        // 0.5.
        y = (Math.log(Math.tan(latRad) + 1/Math.cos(latRad))) / (2.0 * Math.PI);

        // shift y to 0...1
        y = 0.5 + y;

        // x  was from -180 to 180 (west to east), so map it to 0,1 (west to east)
        double x = (coord.longitude + 180) / 360;

        // now map it to our width and height
        MapPoint mapPoint = new MapPoint(x * MKMapWidth, (y * MKMapHeight));
        return mapPoint;

    }


    /**
     * y grows northward here, so the rectangle spans from origin.y downward by its height. The
     * edges count as inside.
     */
    boolean containsPoint(MapRect rect, MapPoint point) {
        if (point.x < rect.origin.x ||
                point.x>rect.origin.x+rect.size.width ||
                point.y>rect.origin.y ||
                point.y<rect.origin.y-rect.size.height)
            return false;
        else
            return true;
    }

    public String getRootAreaKey() {
        return rootAreaKey;
    }



    public boolean containsLocation(Location location)
    {
        return containsPoint(rootAreaRectBoundary, toPoint(new LocationCoordinate(location)));
    }

    /**
     * Clamps the location to the nearest edge or corner of the box; a point inside keeps its own
     * position and gives 0. The result is the great-circle distance in metres.
     */
    public double distanceFromBounds(Location location)
    {
        MapPoint targetPoint = toPoint(new LocationCoordinate(location));
        if (location.getLongitude() < this.upperLeft.longitude) {
            // looking west of the Bounds
            if (location.getLatitude() < this.lowerRight.latitude)
                // looking south of the Bounds, but it's still West
                targetPoint = toPoint(new LocationCoordinate(this.lowerRight.latitude,
                        this.upperLeft.longitude));
            else if (location.getLatitude() > this.upperLeft.latitude)
                // looking north of the Bounds, but still west
                targetPoint = toPoint(new LocationCoordinate(this.upperLeft.latitude,
                        this.upperLeft.longitude));
            else
                // looking west, within the North-South range of the bounds
                targetPoint = toPoint(new LocationCoordinate(location.getLatitude(),
                        this.upperLeft.longitude));

        } else if (location.getLongitude() > this.lowerRight.longitude) {
            // looking east of the Bounds
            if (location.getLatitude() < this.lowerRight.latitude)
                // looking south of the Bounds, but it's still east
                targetPoint = toPoint(new LocationCoordinate(this.lowerRight.latitude,
                        this.lowerRight.longitude));
            else if (location.getLatitude() > this.upperLeft.latitude)
                // looking north of the Bounds, but still east
                targetPoint = toPoint(new LocationCoordinate(this.upperLeft.latitude,
                        this.lowerRight.longitude));
            else
                // looking east, within the North-South range of the bounds
                targetPoint = toPoint(new LocationCoordinate(location.getLatitude(),
                        this.lowerRight.longitude));

        } else {
            // we are looking at the bounds East-West
            if (location.getLatitude() < this.lowerRight.latitude)
                // looking south of the Bounds, but still at its East-West
                targetPoint = toPoint(new LocationCoordinate(this.lowerRight.latitude,
                        location.getLongitude()));
            else if (location.getLatitude() > this.upperLeft.latitude)
                // looking north of the Bounds, but still straight
                targetPoint = toPoint(new LocationCoordinate(this.upperLeft.latitude,
                        location.getLongitude()));
        }

        // Both points go through the projection and back, so any rounding affects both ends alike.
        LocationCoordinate originalCoordinate = this.toCoordinate(toPoint(new LocationCoordinate(location)));
        LocationCoordinate pushedCoordinate = this.toCoordinate(targetPoint);
        return originalCoordinate.distanceTo(pushedCoordinate);
    }


}
