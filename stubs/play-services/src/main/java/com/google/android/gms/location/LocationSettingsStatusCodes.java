// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.location;

/** Status codes of a settings check; only SUCCESS and RESOLUTION_REQUIRED are ever reported. */
public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int CANCELED = 16;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
