// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.location;

/** The check only asks whether GPS is enabled, so the request carries nothing. */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        public Builder() {
        }

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public Builder setAlwaysShow(boolean alwaysShow) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
