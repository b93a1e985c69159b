// Stand-in for the AMap 3D map SDK's AMap: keeps the routes drawn on it; renders nothing. Not the vendor's code.
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    /** The routes overlays added to this map (stand-in state, for tests). */
    public final List<Object> overlays = new ArrayList<Object>();
}
