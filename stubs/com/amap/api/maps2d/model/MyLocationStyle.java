// Stand-in for the AMap 2D map SDK's MyLocationStyle: the builder calls, kept by no one. Not the vendor's code.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle interval(long interval) {
        return this;
    }
}
