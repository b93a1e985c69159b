/*
 * Draws a walking route on an AMap map from the user's stored location to a target point passed in
 * the intent. initViews registers this activity as navigation listener and builds both points,
 * initMap creates the map and route overlay, and calculateRoute starts the request. The result
 * returns through onCalculateRouteSuccess or onCalculateRouteFailure. A success with a path, a
 * failure callback and an immediate refusal each clear the action bar progress indicator, and both
 * failure paths show a toast.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.preference.HealthPreferences;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;

import java.util.ArrayList;

public class MedicamentariusNearGuideUI extends BaseActivity implements AMapNaviListener {
    /**
     * Intent extra keys for the destination, read as doubles; MedicamentariusNearUI fills them
     * from a tapped search result.
     */
    public  static  final  String     EXTRA_KEY_LONGITUDE = "extra_key_longitude";
    public  static  final  String     EXTRA_KEY_LATITUDE  = "extra_key_latitude";
    private HActionBar   actionBar;
    private MapView      mapView;
    private AMapNavi     aMapNavi;
    private AMap         aMap;
    private RouteOverLay   routeOverLay;
    private NaviLatLng     startLatLng,endLatLng;
    private ArrayList<NaviLatLng>   startPoints = new ArrayList<NaviLatLng>();
    private ArrayList<NaviLatLng>   endPoints = new ArrayList<NaviLatLng>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medicamentarius_near_guide);
        initViews();
        initMap(savedInstanceState);
        calculateRoute();
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_medicamentarius_near_guide_actionbar);
        aMapNavi = AMapNavi.getInstance(this);
        aMapNavi.setAMapNaviListener(this);
        // The location is stored as strings in preferences. A missing value falls back to the
        // default coordinates, and a non-numeric value makes Double.valueOf throw
        // NumberFormatException.
        double longitue = Double.valueOf(HealthPreferences.getStringValue("longitude", "106.64419"));
        double latitue = Double.valueOf(HealthPreferences.getStringValue("latitude", "26.619624"));
        // NaviLatLng takes latitude first, then longitude.
        startLatLng = new NaviLatLng(latitue, longitue);
        // Missing extras default to the start coordinates, which makes the destination equal the
        // start.
        double targetLongitue = getIntent().getDoubleExtra(EXTRA_KEY_LONGITUDE, longitue);
        double  targetLatitue = getIntent().getDoubleExtra(EXTRA_KEY_LATITUDE, latitue);
        endLatLng = new NaviLatLng(targetLatitue, targetLongitue);
        startPoints.add(startLatLng);
        endPoints.add(endLatLng);
    }

    private void initMap(Bundle savedInstanceState) {
        mapView = (MapView) findViewById(R.id.activity_medicamentarius_near_guide_map);
        // The MapView has to receive the activity lifecycle calls, starting with onCreate here and
        // continuing in onResume, onPause and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        // Created before calculateRoute runs, so the overlay exists when a success callback draws
        // into it.
        routeOverLay = new RouteOverLay(aMap, null);
    }

    private void calculateRoute() {
        boolean isSuccess = aMapNavi.calculateWalkRoute(startLatLng, endLatLng);
        // A false return is handled at once, with the same cleanup and toast as
        // onCalculateRouteFailure.
        if (!isSuccess) {
            if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
                actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
            }
            showToast(R.string.search_medicine_location_failed);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Detaches this activity from the navigation instance, so route callbacks no longer reach
        // it once it is destroyed.
        AMapNavi.getInstance(this).removeAMapNaviListener(this);
    }

    /**
     * This screen uses no navigation events other than route calculation results, so these
     * callbacks are empty.
     */
    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {

    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation aMapNaviLocation) {

    }

    @Override
    public void onGetNavigationText(int i, String s) {

    }

    @Override
    public void onEndEmulatorNavi() {

    }

    @Override
    public void onArriveDestination() {

    }

    @Override
    public void onCalculateRouteFailure(int i) {
        if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
            actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
        }
        showToast(R.string.search_medicine_location_failed);
    }

    @Override
    public void onReCalculateRouteForYaw() {

    }

    @Override
    public void onReCalculateRouteForTrafficJam() {

    }

    @Override
    public void onArrivedWayPoint(int i) {

    }

    @Override
    public void onGpsOpenStatus(boolean b) {

    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

    }

    @Override
    public void onCalculateRouteSuccess() {
        // The overlay receives the path, zooms the camera to fit it, and is then added to the map.
        AMapNaviPath path = aMapNavi.getNaviPath();
        if (path != null) {
            routeOverLay.setRouteInfo(path);
            routeOverLay.zoomToSpan();
            routeOverLay.addToMap();
            if (actionBar.isAddFunction(HActionBar.FUNCTION_PROGRESS)) {
                actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
            }
        }
    }
}
