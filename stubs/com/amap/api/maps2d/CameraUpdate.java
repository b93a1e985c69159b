// Stand-in for the AMap 2D map SDK's CameraUpdate: a camera move the stand-in map takes. Not the vendor's code.
package com.amap.api.maps2d;

public class CameraUpdate {
    CameraUpdate() {
    }
}
