// Stand-in for the Mapbox fork's DefaultInfoWindow: a bubble showing the marker's title and description
// in the layout's TextViews with ids tooltip_title and tooltip_description.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.Marker;

public class DefaultInfoWindow extends InfoWindow {

    private final TextView title, description;

    public DefaultInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
        Context context = mapView.getContext();
        String packageName = context.getPackageName();
        title = (TextView) getView().findViewById(
                context.getResources().getIdentifier("tooltip_title", "id", packageName));
        description = (TextView) getView().findViewById(
                context.getResources().getIdentifier("tooltip_description", "id", packageName));
    }

    @Override
    public void onOpen(Marker marker) {
        title.setText(marker.getTitle());
        description.setText(marker.getDescription());
    }
}
