// Stand-in for the AMap navigation SDK's AMapNaviPath: the walking route AMapNavi calculated. Not the vendor's code.
package com.amap.api.navi.model;

public class AMapNaviPath {
}
