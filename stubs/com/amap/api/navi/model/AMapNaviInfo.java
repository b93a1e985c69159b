// Stand-in for the AMap navigation SDK's AMapNaviInfo (never produced here). Not the vendor's code.
package com.amap.api.navi.model;

public class AMapNaviInfo {
}
