// Stand-in for the Mapbox fork's InfoWindow: a marker's bubble, a view laid out on the MapView above the marker.
package com.mapbox.mapboxsdk.views;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.overlay.Marker;

public class InfoWindow {

    private final MapView mapView;
    private final View view;

    public InfoWindow(int layoutResId, MapView mapView) {
        this.mapView = mapView;
        view = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
    }

    public View getView() {
        return view;
    }

    public void open(Marker marker) {
        close();
        onOpen(marker);
        mapView.addView(view, new MapView.LayoutParams(marker));
    }

    public void close() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    // fills the view from the marker; subclasses override
    public void onOpen(Marker marker) {
    }
}
