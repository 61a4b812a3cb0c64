package ru.syrelio.main.helpers.map;

import android.view.MotionEvent;

import com.mapbox.mapboxsdk.views.MapView;

public interface IMarkerListener {
    boolean onItemSingleTapUp(MapView mapView);

    boolean onItemLongPress(MapView mapView);

    boolean onItemDown(MapView mapView, MotionEvent event);

    boolean onItemTouch(MapView mapView, MotionEvent event);

    boolean onItemFling(MapView mapView, MotionEvent event);
}
