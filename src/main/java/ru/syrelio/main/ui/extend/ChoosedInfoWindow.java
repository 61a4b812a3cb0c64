package ru.syrelio.main.ui.extend;

import com.mapbox.mapboxsdk.views.DefaultInfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

/**
 * Bubble of the chosen order's marker: stays open on touch, its buttons
 * (android:onClick in choosed_tooltip) get the clicks.
 */
public class ChoosedInfoWindow extends DefaultInfoWindow {

    public ChoosedInfoWindow(int layoutResId, MapView mapView) {
        super(layoutResId, mapView);
        getView().setOnTouchListener(null);
    }
}
