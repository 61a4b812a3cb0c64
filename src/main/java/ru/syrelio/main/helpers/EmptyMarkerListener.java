/*
 * Marker listener that returns true for a single tap and false for long press, down, touch and
 * fling, so only taps report as handled.
 */
package ru.syrelio.main.helpers;

import android.view.MotionEvent;

import com.mapbox.mapboxsdk.views.MapView;

import ru.syrelio.main.helpers.map.IMarkerListener;

public final class EmptyMarkerListener implements IMarkerListener {
    @Override
    public boolean onItemSingleTapUp(MapView mapView) {
        return true;
    }

    @Override
    public boolean onItemLongPress(MapView mapView) { return false; }

    @Override
    public boolean onItemDown(MapView mapView, MotionEvent event) { return false; }

    @Override
    public boolean onItemTouch(MapView mapView, MotionEvent event) { return false; }

    @Override
    public boolean onItemFling(MapView mapView, MotionEvent event) { return false; }
}
