// Baidu location SDK stand-in (native, Android-only): a located point and its area, or a failure.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /**
     * In this stub, only code in this package such as LocationClient can fill these fields, as
     * there are no setters, unlike the Baidu SDK class, which offers public setters such as
     * setLatitude.
     */
    int locType;
    double latitude;
    double longitude;
    String province;
    String city;
    String district;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
