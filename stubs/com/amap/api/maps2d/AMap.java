// Stand-in for the AMap 2D map SDK's AMap: keeps the markers, camera and settings the code sets; renders nothing. Not the vendor's code.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private final UiSettings uiSettings = new UiSettings();
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdates.add(update);
    }

    /** The markers added so far (for tests). */
    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public static class UiSettings {
        private boolean myLocationButtonEnabled;

        public void setMyLocationButtonEnabled(boolean enabled) {
            this.myLocationButtonEnabled = enabled;
        }
    }
}
