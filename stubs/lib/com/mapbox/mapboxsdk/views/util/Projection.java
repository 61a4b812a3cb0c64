// Stand-in for the Mapbox fork's Projection: Web Mercator pixels around the map's centre at its zoom.
package com.mapbox.mapboxsdk.views.util;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;
import com.mapbox.mapboxsdk.views.util.constants.MathConstants;

public class Projection implements MathConstants {

    private final MapView map;

    public Projection(MapView map) {
        this.map = map;
    }

    // pixels per radian of longitude (the world is 256 * 2^zoom pixels wide)
    private double scale() {
        return 256 * Math.pow(2, map.getZoomLevel()) / (2 * PI);
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(PI_4 + latitude * DEG2RAD / 2));
    }

    public LatLng fromPixels(float x, float y) {
        LatLng center = map.getCenter();
        double lng = center.getLongitude() + (x - map.getWidth() / 2f) / scale() * RAD2DEG;
        double my = mercator(center.getLatitude()) - (y - map.getHeight() / 2f) / scale();
        return new LatLng((2 * Math.atan(Math.exp(my)) - PI_2) * RAD2DEG, lng);
    }

    public PointF toPixels(LatLng point) {
        LatLng center = map.getCenter();
        return new PointF(
                (float) (map.getWidth() / 2f + (point.getLongitude() - center.getLongitude()) * DEG2RAD * scale()),
                (float) (map.getHeight() / 2f - (mercator(point.getLatitude()) - mercator(center.getLatitude())) * scale()));
    }
}
