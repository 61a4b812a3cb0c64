package ru.syrelio.main.helpers.map;

import android.content.Context;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.views.MapView;

import org.osmdroid.util.GeoPoint;

import java.util.ArrayList;
import java.util.List;

import ru.syrelio.main.model.Coordinate;

public class BaseMap {
    public static void init(final MapView map, ImageButton center, ImageButton zoomIn, ImageButton zoomOut,
                            final Coordinate coordinate, Context context) {
        map.getController().animateTo(coordinate.toLatLng());
        center.setOnClickListener(v -> map.getController().animateTo(coordinate.toLatLng()));
        zoomIn.setOnClickListener(v -> map.getController().zoomIn());
        zoomOut.setOnClickListener(v -> map.getController().zoomOut());
    }

    /**
     * Декодирует полилинию Google (encoded polyline)
     */
    public static List<GeoPoint> decodePoly(String encoded) {
        List<GeoPoint> poly = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        while (index < encoded.length()) {
            int[] delta = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, result = 0;
                do {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[k] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            poly.add(new GeoPoint(lat / 1E5, lng / 1E5));
        }
        return poly;
    }
}
