// Stand-in for the AMap navigation SDK's RouteOverLay: adds itself to the map's kept overlays. Not the vendor's code.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
    private final AMap map;

    public RouteOverLay(AMap map, AMapNaviPath path) {
        this.map = map;
    }

    public void setRouteInfo(AMapNaviPath path) {
    }

    public void zoomToSpan() {
    }

    public void addToMap() {
        if (map != null && !map.overlays.contains(this)) {
            map.overlays.add(this);
        }
    }
}
