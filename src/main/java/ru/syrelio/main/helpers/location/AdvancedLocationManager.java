package ru.syrelio.main.helpers.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Слушает все включённые провайдеры и хранит лучшее местоположение
 */
public class AdvancedLocationManager implements LocationListener {
    private static final long MIN_TIME = 5000;
    private static final long TWO_MINUTES = 2 * 60 * 1000;
    private static AdvancedLocationManager instance;

    private final LocationManager locationManager;
    private Location currentBestLocation;

    private AdvancedLocationManager(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static void init(Context context) {
        instance = new AdvancedLocationManager(context);
    }

    public static AdvancedLocationManager getInstance() {
        return instance;
    }

    @SuppressLint("MissingPermission")
    public void start() {
        for (String provider : locationManager.getProviders(true)) {
            onLocationChanged(locationManager.getLastKnownLocation(provider));
            locationManager.requestLocationUpdates(provider, MIN_TIME, 0, this, Looper.getMainLooper());
        }
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    public synchronized Location getCurrentBestLocation() {
        return currentBestLocation;
    }

    @Override
    public synchronized void onLocationChanged(Location location) {
        if (location != null && (currentBestLocation == null
                || location.getTime() - currentBestLocation.getTime() > TWO_MINUTES
                || location.getAccuracy() <= currentBestLocation.getAccuracy())) {
            currentBestLocation = location;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
