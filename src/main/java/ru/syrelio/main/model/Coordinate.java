/*
 * Latitude/longitude pair that can be read from JSON (optionally under a key prefix) or a
 * Location, and converted to a Location, a Mapbox LatLng, an osmdroid GeoPoint or a "lat,lng"
 * string. The no-argument constructor starts at 0,0, so keys missing from the JSON leave those
 * zeros in place.
 */
package ru.syrelio.main.model;

import android.location.Location;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;
import org.osmdroid.util.GeoPoint;

public class Coordinate implements Serializable {

    private Double lat;
    private Double lng;

    public Coordinate() {
        this.lat = 0d;
        this.lng = 0d;
    }

    public Coordinate(Location location) {
        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
    }

    public Coordinate(Double lat, Double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setFields(JSONObject object) {
        this.setFields(object, "");
    }

    public void setFields(JSONObject object, String prefix) {
        // Adds the separator only when it is missing, so "pickup" and "pickup_" both read
        // "pickup_lat" and "pickup_lng"; an empty prefix reads "lat" and "lng".
        if (!prefix.isEmpty() && !prefix.substring(prefix.length() - 1).equals("_")) {
            prefix = prefix + "_";
        }
        try {
            if (object.has(prefix + "lat")) { this.setLat(object.getDouble(prefix + "lat")); }
            if (object.has(prefix + "lng")) { this.setLng(object.getDouble(prefix + "lng")); }
        } catch (JSONException ignored) {}
    }

    public static Coordinate parse(JSONObject object) {
        Coordinate instance = new Coordinate();
        instance.setFields(object);
        return instance;
    }

    public static Coordinate parse(JSONObject object, String prefix) {
        Coordinate instance = new Coordinate();
        instance.setFields(object, prefix);
        return instance;
    }

    public Location toLocation() {
        // lat and lng must be non-null here, otherwise unboxing throws.
        Location loc = new Location("location");
        loc.setLatitude(this.lat);
        loc.setLongitude(this.lng);
        return loc;
    }

    public double distanceTo(Coordinate to) {
        Location start = this.toLocation();
        Location end = to.toLocation();
        // Location.distanceTo returns meters as a float, widened to double.
        return start.distanceTo(end);
    }

    public String toJs() {
        // For lat 55.75 and lng 37.62 this yields "55.75,37.62".
        return this.lat.toString() + "," + this.lng.toString();
    }

    public LatLng toLatLng() {
        return new LatLng(this.lat, this.lng);
    }

    public GeoPoint toGeoPoint() { return new GeoPoint(this.lat, this.lng); }

    public boolean isValid() {
        // Only checks for null; the 0,0 default counts as valid.
        return this.lat != null && this.lng != null;
    }

    public void migrate(Location location) {

        this.lat = location.getLatitude();
        this.lng = location.getLongitude();
    }

    public void migrate(Coordinate coordinate) {

        this.lat = coordinate.getLat();
        this.lng = coordinate.getLng();
    }
}
