/*
 * Holds one location fix: its latitude and longitude, the Location object and the address text.
 * SuperVisorActivity reads the coordinates and address from the instance FagTon returns.
 */
package com.example.shubhasish.protime;

import android.location.Location;

/**
 * One location fix: coordinates, the Location itself and its address.
 */
public class CheckedData {
    private double latitude, longitude;
    private Location location;
    /**
     * Null until setAddr is called, and SuperVisorActivity stores it as it is.
     */
    private String addr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }
}
