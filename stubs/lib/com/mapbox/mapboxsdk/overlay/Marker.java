// Stand-in for the Mapbox fork's Marker: a point with title, description, picture and bubble, picked up and put down by touch.
package com.mapbox.mapboxsdk.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.InfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import ru.syrelio.main.helpers.ICallback;
import ru.syrelio.main.helpers.map.IMarkerListener;

public class Marker {

    private static final int TOUCH_MARGIN = 24;
    private final MapView mapView;
    private String title, description;
    private LatLng point;
    private Drawable drawable;
    private IMarkerListener listener;
    private InfoWindow bubble;
    private Object tag;
    private boolean selected, pickedUp;
    private ICallback callback;

    public Marker(MapView mapView, String title, String description, LatLng point) {
        this.mapView = mapView;
        this.title = title;
        this.description = description;
        this.point = point;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public LatLng getPoint() {
        return point;
    }

    public Marker setMarker(Drawable drawable) {
        this.drawable = drawable;
        mapView.invalidate();
        return this;
    }

    public IMarkerListener getListener() {
        return listener;
    }

    public void setiMarkerListener(IMarkerListener listener) {
        this.listener = listener;
    }

    public void showBubble(InfoWindow bubble, MapView mapView, boolean panIntoView) {
        hideBubble();
        this.bubble = bubble;
        bubble.open(this);
        if (panIntoView) {
            mapView.getController().animateTo(point);
        }
    }

    public void showBubble(MapView mapView, boolean panIntoView) {
        showBubble(bubble, mapView, panIntoView);
    }

    public void showBubble() {
        showBubble(mapView, false);
    }

    public void hideBubble() {
        if (bubble != null) {
            bubble.close();
        }
    }

    public void hideBubble(boolean animated) {
        hideBubble();
    }

    public void updateDescription(String description) {
        this.description = description;
        if (bubble != null) {
            bubble.onOpen(this);
        }
    }

    public boolean isPickedUp() {
        return pickedUp;
    }

    public void setPickedUp(boolean pickedUp) {
        this.pickedUp = pickedUp;
    }

    public void handUp() {
        pickedUp = true;
    }

    public void reformHandUpAnim(MapView map, MotionEvent event) {
        point = map.getProjection().fromPixels(event.getX(), event.getY());
        map.requestLayout();
        map.invalidate();
    }

    // puts the marker down at the touched point and runs the callback
    public void handDown(MapView map, MotionEvent event) {
        reformHandUpAnim(map, event);
        pickedUp = false;
        if (callback != null) {
            callback.run();
        }
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    // the picture's bounds: centred on the point horizontally, standing on it
    public Rect getRect() {
        PointF p = mapView.getProjection().toPixels(point);
        int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        return new Rect((int) p.x - w / 2, (int) p.y - h, (int) p.x - w / 2 + w, (int) p.y);
    }

    public boolean hit(float x, float y) {
        Rect rect = getRect();
        rect.inset(-TOUCH_MARGIN, -TOUCH_MARGIN);
        return rect.contains((int) x, (int) y);
    }

    public void draw(Canvas canvas) {
        drawable.setBounds(getRect());
        drawable.draw(canvas);
    }
}
