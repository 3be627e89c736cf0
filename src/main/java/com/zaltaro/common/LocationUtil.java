/*
 * Runs one-shot Baidu location requests and caches the last province, city, latitude and longitude
 * in static fields for the getters. startLocation builds a LocationClient on AppConfig.appContext
 * and registers MyLocationListener; each callback stores the result and schedules a fresh request
 * ten minutes later. stopLocation clears the client and listener references, and the pending timer
 * checks that reference to cancel itself, so stopping also ends the repeat cycle.
 */
package com.zaltaro.common;

import android.os.CountDownTimer;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationUtil {

    static LocationClient locationClient;

    private static String province;
    private static String city;
    private static String latitude;
    private static String longitude;

    private static MyLocationListener mMyLocationListener;

    /**
     * 开始定位
     */
    public static void startLocation() {
        // Both names point to the same option object.
        LocationClientOption mOption, DIYoption;

        DIYoption = new LocationClientOption();
        mOption = DIYoption;

        mOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
        mOption.setCoorType("bd09ll");// 设置返回的定位结果坐标系
        mOption.setScanSpan(0);// 仅定位一次
        mOption.setIsNeedAddress(true);// 需要地址信息
        mOption.setIsNeedLocationDescribe(true);// 需要地址描述
        mOption.setNeedDeviceDirect(false);// 不需要设备方向结果
        mOption.setLocationNotify(false);// 卫星定位有效时不按固定频率输出GPS结果
        mOption.setIgnoreKillProcess(true);// stop的时候不杀死定位进程
        mOption.setIsNeedLocationDescribe(true);// 需要位置语义化结果
        mOption.setIsNeedLocationPoiList(true);// 需要POI结果
        mOption.SetIgnoreCacheException(false);// 不忽略缓存异常

        // Needs AppConfig.init to have set appContext; a new client is created on every call.
        locationClient = new LocationClient(AppConfig.appContext);
        locationClient.setLocOption(mOption);

        mMyLocationListener = new MyLocationListener();
        locationClient.registerLocationListener(mMyLocationListener); //注册监听函数

        locationClient.start();
        Log.i("LocationUtil", "定位开始...");
    }

    public static void stopLocation() {
        // Does nothing unless both references are set; nulling them afterwards is what makes a
        // running timer cancel on its next tick.
        if (locationClient != null && mMyLocationListener != null) {
            locationClient.unRegisterLocationListener(mMyLocationListener);
            locationClient.stop();
            mMyLocationListener = null;
            locationClient = null;
        }
    }

    public static String getLocalProvince() {
        return province;
    }

    public static String getLocalCity() {
        return city;
    }

    /**
     * 获取定位的省和市
     *
     * @return
     */
    public static String getLocation() {
        // Plain concatenation: before the first callback both fields are null and the result is
        // "nullnull"; after a failed fix it is empty.
        return province + city;
    }

    public static String getLatitude() {
        return latitude;
    }

    public static String getLongitude() {
        return longitude;
    }

    /**
     * 获取定位的经度和纬度
     *
     * @return
     */
    public static String getLongitudeLatitude() {
        // Longitude comes first, e.g. "116.4,39.9".
        return longitude + "," + latitude;
    }

    public static class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            Log.i("LocationUtil", "onReceiveLocation");
            province = location.getProvince();
            city = location.getCity();
            // Coordinates are doubles turned to text, so they are filled even when the fix fails
            // and are blanked below.
            latitude = location.getLatitude() + "";
            longitude = location.getLongitude() + "";

            // A null province is taken as a failed fix and all four fields become empty strings;
            // the client is not stopped in this branch.
            if (province == null) {
                province = "";
                city = "";
                latitude = "";
                longitude = "";
                Log.i("LocationUtil", "网络定位失败：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
            } else {
                Log.i("LocationUtil", "网络定位成功：province=" + province + ",city=" + city + ",latitude=" + latitude + ",longitude=" + longitude);
                // On success the client is stopped but its reference is kept, so the timer below
                // still sees it as non-null and restarts location later.
                if (locationClient != null) {
                    locationClient.unRegisterLocationListener(mMyLocationListener);
                    locationClient.stop();
                }
            }

            // 10分钟后重新定位，除非定位已停止
            new CountDownTimer(10 * 60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    if (locationClient == null) {
                        cancel();
                    }
                }

                @Override
                public void onFinish() {
                    if (locationClient != null) {
                        // Stops the old LocationClient and listener, then builds fresh ones.
                        stopLocation();
                        startLocation();
                    }
                }
            }.start();

        }
    }
}
