/*
 * Stand-in for Baidu location (com.baidu.location), which cannot be had here: it reads Android's
 * last known location and the Geocoder. See README.md.
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
