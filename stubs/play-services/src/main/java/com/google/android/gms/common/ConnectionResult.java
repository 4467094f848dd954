// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.common;

/** Passed to OnConnectionFailedListener; the stand-in never fails to connect, so none is made. */
public final class ConnectionResult {
    private ConnectionResult() {
    }
}
