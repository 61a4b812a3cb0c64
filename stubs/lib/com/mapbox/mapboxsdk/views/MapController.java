// Stand-in for the Mapbox fork's MapController: moves and zooms its MapView (at once, without animation).
package com.mapbox.mapboxsdk.views;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class MapController {

    private final MapView map;

    MapController(MapView map) {
        this.map = map;
    }

    public void animateTo(LatLng point) {
        map.setCenter(point);
    }

    public void zoomIn() {
        map.setZoom(map.getZoomLevel() + 1);
    }

    public void zoomOut() {
        map.setZoom(map.getZoomLevel() - 1);
    }
}
