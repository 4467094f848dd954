// Stand-in for Google Play services (location), answering from Android's own LocationManager.
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
