// Stand-in for the Mapbox fork's MapView: keeps centre, zoom, markers and paths (no tiles); touches on a marker go to its IMarkerListener.
package com.mapbox.mapboxsdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.util.Projection;

import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.Order;

public class MapView extends ViewGroup {

    private static final float MIN_ZOOM = 0, MAX_ZOOM = 22;
    private LatLng center = new LatLng(0, 0);
    private float zoom = 15;
    private final List<Marker> markers = new ArrayList<>();
    private final List<PathOverlay> overlays = new ArrayList<>();
    private final MapController controller = new MapController(this);
    private final Projection projection = new Projection(this);
    private final GestureDetector gestures;
    private Marker touched;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            public boolean onDown(MotionEvent e) {
                return touched.getListener().onItemDown(MapView.this, e);
            }

            public boolean onSingleTapUp(MotionEvent e) {
                return touched.getListener().onItemSingleTapUp(MapView.this);
            }

            public void onLongPress(MotionEvent e) {
                touched.getListener().onItemLongPress(MapView.this);
            }

            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                return touched.getListener().onItemFling(MapView.this, e2);
            }
        });
    }

    public Marker createMarker(double lat, double lng, String title, String description) {
        Marker marker = new Marker(this, title, description, new LatLng(lat, lng));
        addMarker(marker);
        return marker;
    }

    public Marker createMarker(Address address) {
        return createMarker(address.getCoordinate().getLat(), address.getCoordinate().getLng(),
                address.getShortSafeName(), address.getShortAddressName());
    }

    public Marker createMarker(Order order) {
        Marker marker = createMarker(order.getFrom());
        marker.setTag(order);
        return marker;
    }

    public void addMarker(Marker marker) {
        markers.add(marker);
        invalidate();
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
        invalidate();
    }

    public void removeMarkers() {
        markers.clear();
        invalidate();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<PathOverlay> getOverlays() {
        return overlays;
    }

    public MapController getController() {
        return controller;
    }

    public Projection getProjection() {
        return projection;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
        requestLayout();
        invalidate();
    }

    public float getZoomLevel() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        requestLayout();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = null;
            for (Marker marker : markers) {
                if (marker.getListener() != null && marker.hit(event.getX(), event.getY())) {
                    touched = marker;
                }
            }
        }
        if (touched == null) {
            return false;
        }
        // gestures first (down, tap, long press, fling); what they leave goes to onItemTouch
        if (!gestures.onTouchEvent(event)) {
            touched.getListener().onItemTouch(this, event);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (PathOverlay path : overlays) {
            path.draw(canvas, this);
        }
        for (Marker marker : markers) {
            marker.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    // each bubble sits centred above its marker's picture
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Marker marker = ((LayoutParams) child.getLayoutParams()).marker;
            PointF p = projection.toPixels(marker.getPoint());
            int left = (int) p.x - child.getMeasuredWidth() / 2, bottom = marker.getRect().top;
            child.layout(left, bottom - child.getMeasuredHeight(), left + child.getMeasuredWidth(), bottom);
        }
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        final Marker marker;

        public LayoutParams(Marker marker) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.marker = marker;
        }
    }
}
