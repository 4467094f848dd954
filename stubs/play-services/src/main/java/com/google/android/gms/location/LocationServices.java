// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.WeakHashMap;

public final class LocationServices {
    /** Passed to GoogleApiClient.Builder.addApi, which ignores it. */
    public static final Object API = new Object();
    public static final Fused FusedLocationApi = new Fused();
    public static final SettingsCheck SettingsApi = new SettingsCheck();

    private LocationServices() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** Fixes from LocationManager. Callers check the location permissions first. */
    public static final class Fused {
        /** One Android listener per listener, so asking again replaces the earlier request. */
        private final Map<LocationListener, android.location.LocationListener> forwarders =
                new WeakHashMap<>();

        private Fused() {
        }

        /** The GPS provider's last known fix, else the network provider's, else null. */
        @SuppressLint("MissingPermission")
        public Location getLastLocation(GoogleApiClient client) {
            LocationManager manager = locationManager(client);
            Location fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return fix != null ? fix : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }

        /** GPS updates at the request's interval, handed to the listener on the main thread. */
        @SuppressLint("MissingPermission")
        public synchronized void requestLocationUpdates(GoogleApiClient client,
                LocationRequest request, final LocationListener listener) {
            LocationManager manager = locationManager(client);
            android.location.LocationListener forwarder = forwarders.get(listener);
            if (forwarder == null) {
                // All four methods are implemented: before Android 11 they have no defaults.
                forwarder = new android.location.LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        listener.onLocationChanged(location);
                    }

                    @Override
                    @SuppressWarnings("deprecation")
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                forwarders.put(listener, forwarder);
            }
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.intervalMillis, 0f,
                    forwarder, Looper.getMainLooper());
        }

        /** Stops the updates that requestLocationUpdates started for this listener. */
        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener forwarder = forwarders.remove(listener);
            if (forwarder != null) {
                locationManager(client).removeUpdates(forwarder);
            }
        }
    }

    /** Settings are satisfied when the GPS provider is enabled. */
    public static final class SettingsCheck {
        private SettingsCheck() {
        }

        public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                LocationSettingsRequest request) {
            boolean gpsOn = locationManager(client).isProviderEnabled(LocationManager.GPS_PROVIDER);
            final LocationSettingsResult result = new LocationSettingsResult(new Status(gpsOn
                    ? LocationSettingsStatusCodes.SUCCESS
                    : LocationSettingsStatusCodes.RESOLUTION_REQUIRED));
            return callback -> callback.onResult(result);
        }
    }
}
