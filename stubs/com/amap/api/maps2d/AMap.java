// Stand-in for the AMap 2D map SDK's AMap: takes the markers, camera and settings the code sets; renders nothing. Not the vendor's code.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

public class AMap {
    private final UiSettings uiSettings = new UiSettings();

    public void setMyLocationStyle(MyLocationStyle style) {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void addMarker(MarkerOptions options) {
    }

    public void moveCamera(CameraUpdate update) {
    }

    public static class UiSettings {
        public void setMyLocationButtonEnabled(boolean enabled) {
        }
    }
}
