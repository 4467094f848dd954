// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.location;

/**
 * Only the interval is used (as LocationManager's minimum time between GPS updates). The
 * fastest interval and priority are accepted and ignored: updates always come from GPS.
 */
public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long intervalMillis;

    public LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        intervalMillis = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
