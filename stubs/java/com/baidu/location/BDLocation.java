/*
 * Stand-in for Baidu location (com.baidu.location), which cannot be had here: it reads Android's
 * last known location and the Geocoder. See README.md.
 */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;

    BDLocation(double latitude, double longitude, String province, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** null when there is no fix or no address. */
    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
