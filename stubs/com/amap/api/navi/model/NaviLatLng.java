// Stand-in for the AMap navigation SDK's NaviLatLng. Not the vendor's code.
package com.amap.api.navi.model;

public class NaviLatLng {
    public NaviLatLng(double latitude, double longitude) {
    }
}
