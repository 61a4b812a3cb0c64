// Stand-in for the Mapbox fork's PathOverlay: a route line through its points, drawn with its paint.
package com.mapbox.mapboxsdk.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class PathOverlay {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<LatLng> points = new ArrayList<>();

    public PathOverlay(int color, Context context) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
    }

    public Paint getPaint() {
        return paint;
    }

    public void addPoint(GeoPoint point) {
        points.add(new LatLng(point.getLatitude(), point.getLongitude()));
    }

    public void clearPath() {
        points.clear();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void draw(Canvas canvas, MapView map) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = map.getProjection().toPixels(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
