// Stand-in for the AMap (GaoDe) location SDK's AMapLocationListener. Not the vendor's code.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
