/*
 * Builds a longitude,latitude string from a last known fix. It returns an empty string without
 * coarse location permission, without a location service, when no provider has a fix, or on any
 * exception.
 */
package com.evvanor.utils.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

/**
 * 位置信息：有定位权限时返回最近一次已知位置"经度,纬度"，否则为""
 */
public class LocationUtil {

    public static String getLocationStr(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null) {
                return "";
            }
            // Providers are tried in the order getProviders returns them, and the first non-null
            // fix wins even if another provider holds a newer one.
            for (String provider : lm.getProviders(true)) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null) {
                    return location.getLongitude() + "," + location.getLatitude();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
