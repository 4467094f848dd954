// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.IntentSender;
import android.provider.Settings;

/** A status code (see LocationSettingsStatusCodes); the resolution is the system location settings. */
public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** Opens the system location settings; the activity gets requestCode in onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        try {
            activity.startActivityForResult(
                    new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            throw new IntentSender.SendIntentException(e);
        }
    }
}
