// Stand-in for the AMap navigation SDK's AMapNaviLocation (never produced here). Not the vendor's code.
package com.amap.api.navi.model;

public class AMapNaviLocation {
}
