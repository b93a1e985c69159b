// Stand-in for the AMap 2D map SDK's MyLocationStyle: keeps type and interval. Not the vendor's code.
package com.amap.api.maps2d.model;

public class MyLocationStyle {
    private int type;
    private long interval;

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }
}
