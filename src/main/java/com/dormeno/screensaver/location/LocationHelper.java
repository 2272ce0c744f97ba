/*
 * Turns Android's network-provider location updates into the Play services callback shape:
 * requestLocationUpdates registers one LocationListener on the main looper that wraps each
 * Location in a one-element LocationResult. Only one listener is held at a time, and
 * removeLocationUpdates unregisters it.
 */
package com.dormeno.screensaver.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;

/**
 * Location fixes from Android's network provider, each handed to a LocationCallback as a
 * LocationResult.
 */
public class LocationHelper {
    private final Context context;
    private final LocationManager locationManager;
    private LocationListener listener;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void requestLocationUpdates(final LocationCallback callback) {
        // Drops any earlier listener first, so repeated requests never leave two listeners feeding
        // callbacks.
        removeLocationUpdates();
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            // Abstract before API 30, so they are written out for older devices.
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        // Zero minimum time and distance pass on every update the provider reports; without
        // location permission LocationManager throws SecurityException here.
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0f, listener, context.getMainLooper());
    }

    public void removeLocationUpdates() {
        // Does nothing when no listener is registered, so it may be called before any request or
        // twice.
        if (listener != null) {
            locationManager.removeUpdates(listener);
            listener = null;
        }
    }
}
