// Stand-in for the AMap (GaoDe) location SDK's AMapLocation: one location fix, or an error code when there is none. Not the vendor's code.
package com.amap.api.location;

public class AMapLocation {
    /** The error code of a request that found no location. */
    public static final int ERROR_CODE_FAILURE_LOCATION = 12;

    private int errorCode;
    private double latitude;
    private double longitude;
    private String province = "";
    private String city = "";
    private String adCode = "";

    public AMapLocation(int errorCode) {
        this.errorCode = errorCode;
    }

    /** A fix with its place, for tests to hand to AMapLocationClient.setTestLocation. */
    public AMapLocation(double latitude, double longitude, String province, String city, String adCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
        this.adCode = adCode;
    }

    /** 0 for a fix. */
    public int getErrorCode() {
        return errorCode;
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

    public String getAdCode() {
        return adCode;
    }
}
