// Stand-in for the AMap 2D map SDK's CameraUpdate: a kept centre and/or zoom. Not the vendor's code.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public class CameraUpdate {
    final LatLng center;
    final float zoom;

    CameraUpdate(LatLng center, float zoom) {
        this.center = center;
        this.zoom = zoom;
    }
}
