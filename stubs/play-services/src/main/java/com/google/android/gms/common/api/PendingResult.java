// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.common.api;

/** A result that is already known; the callback gets it at once, on the calling thread. */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
