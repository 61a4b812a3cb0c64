// Stand-in for the Mapbox fork's DefaultInfoWindow: shows the marker's title/description in tooltip_title/tooltip_description.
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
