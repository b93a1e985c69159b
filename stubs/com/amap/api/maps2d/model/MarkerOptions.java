// Stand-in for the AMap 2D map SDK's MarkerOptions: the builder calls, kept by no one. Not the vendor's code.
package com.amap.api.maps2d.model;

public class MarkerOptions {
    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions title(String title) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        return this;
    }
}
