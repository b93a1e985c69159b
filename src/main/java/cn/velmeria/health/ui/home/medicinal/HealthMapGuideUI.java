/*
 * Shows a map with two markers: the user's position and a target place passed in the launching
 * intent. It only does so once coarse location permission is granted and the location service is
 * on. onCreate asks for the permission, and both the already-granted path and the permission
 * result lead to initLocationMap. initLocationMap reads the coordinates, creates the MapView with
 * the saved state kept from onCreate, and places the markers with the camera on the target. A
 * refused permission or disabled location finishes the screen, and the mapViewCreated flag keeps
 * lifecycle calls away from a MapView that was never created.
 */
package cn.velmeria.health.ui.home.medicinal;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.gdlocation.GaoDeLocationManager;
import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

/**
 * 功能：医药网-地图导航
 */
public class HealthMapGuideUI extends BaseActivity {

    /**
     * Intent keys read by loadLocationData; startActivity below is the matching way to fill them.
     */
    public  static final String EXTRA_KEY_TITLE = "extra_key_title";
    public static final String EXTRA_KEY_LONGITUDE = "extra_key_longitude";
    public static final String EXTRA_KEY_LATITUDE = "extra_key_latitude";

    // 定义请求码常量
    private static final int PERMISSION_REQUEST_CODE = 1;

    @HApplication.Manager
    GaoDeLocationManager locationManager;

    @FindViewById(R.id.activity_health_near_guide_actionbar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_health_near_guide_map)
    private MapView mapView;

    private Bundle savedInstanceState;
    /**
     * Set only by createMapView; onResume, onPause and onDestroy forward to the MapView only while
     * it is true, so a screen that finished before the map was built never forwards lifecycle
     * calls to it.
     */
    private boolean mapViewCreated;
    private String title;
    /**
     * Both arrays hold latitude at index 0 and longitude at index 1, the order the LatLng
     * constructor takes in showMarkers.
     */
    private double[] userLatLng = new double[2];
    private double[] targetLatLng = new double[2];

    /**
     * Parameter order is longitude before latitude, the reverse of how the arrays store them.
     */
    public static void startActivity(Context context, double longitude, double latitude, String name) {
        Intent intent = new Intent(context, HealthMapGuideUI.class);
        intent.putExtra(EXTRA_KEY_TITLE, name);
        intent.putExtra(EXTRA_KEY_LONGITUDE, longitude);
        intent.putExtra(EXTRA_KEY_LATITUDE, latitude);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the MapView may be created only later, after the permission dialog returns,
        // and must still receive this bundle.
        this.savedInstanceState = savedInstanceState;
        setContentView(R.layout.activity_health_map_near_guide);
        ViewInjecter.inject(this);
        requestLocationPermission();
    }

    /**
     * 请求定位权限
     */
    private void requestLocationPermission() {
        // Already granted builds the map at once; otherwise the request goes out either after an
        // explanatory dialog (when the system asks for a rationale) or directly, and ends in
        // onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            initLocationMap();
        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_location);
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSION_REQUEST_CODE);
                    }
                });
                builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onBackPressed();
                    }
                });
                // Back and outside touches can't close the dialog, so the user must choose:
                // confirm requests the permission, cancel leaves the screen.
                builder.setCancelable(false);
                AlertDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    /**
     * 初始化定位和地图显示
     */
    private void initLocationMap() {
        // With location off nothing is created: a toast is shown, the screen finishes and
        // mapViewCreated stays false.
        if (!locationManager.isLocationOpen()) {
            showToast(getString(R.string.search_medicine_location_open_tips));
            finish();
            return;
        }
        // Order matters: loadLocationData fills the coordinate arrays and title that showMarkers
        // reads, and the MapView must be created before showMarkers calls getMap.
        loadLocationData();
        createMapView(savedInstanceState);
        showMarkers();
    }

    private void loadLocationData() {
        GaoDeLocationManager locationManager = getManager(GaoDeLocationManager.class);
        UserLocationInfo info = locationManager.getUserLocationInfo();
        double userLongitude;
        double userLatitude;
        if (info != null) {
            userLongitude = info.getLongitude();
            userLatitude = info.getLatitude();
        } else {
            // Fixed fallback user position, used when the location manager has no stored location.
            userLongitude = Double.valueOf("106.64419");
            userLatitude = Double.valueOf("26.619624");
        }
        userLatLng[0] = userLatitude;
        userLatLng[1] = userLongitude;
        // A missing target coordinate defaults to the user's own, so in that case both markers sit
        // on the same point.
        double longitude = getIntent().getDoubleExtra(EXTRA_KEY_LONGITUDE, userLongitude);
        double latitude = getIntent().getDoubleExtra(EXTRA_KEY_LATITUDE, userLatitude);
        targetLatLng[0] = latitude;
        targetLatLng[1] = longitude;
        title = getIntent().getStringExtra(EXTRA_KEY_TITLE);
        // A null or empty title falls back to a string resource; the result is both the action bar
        // title and the target marker's title.
        if (TextUtils.isEmpty(title)){
            title = getString(R.string.search_medicine_medicamentarius_near);
        }
        actionBar.setTitleText(title);
    }

    /**
     * 创建显示地图（俗称底图）
     */
    private void createMapView(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        mapViewCreated = true;
    }

    /**
     * 添加定位图标
     */
    private void showMarkers() {
        AMap aMap = mapView.getMap();
        // Without a map no markers are added and the progress indicator in the action bar stays.
        if (aMap == null) return;
        // 创建位置蓝点图标
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationType(0);
        myLocationStyle.interval(2000L);
        // 添加蓝点图标
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.getUiSettings().setMyLocationButtonEnabled(true);
        // The blue-dot layer is configured but switched off; the user's position is shown instead
        // by a plain marker built from the stored coordinates.
        aMap.setMyLocationEnabled(false);
        LatLng userLatLng = new LatLng(this.userLatLng[0], this.userLatLng[1]);
        LatLng targetLatLng = new LatLng(this.targetLatLng[0], this.targetLatLng[1]);
        aMap.addMarker(new MarkerOptions()
                .position(userLatLng)
                .title("我的位置")
                .snippet(""));
        aMap.addMarker(new MarkerOptions()
                .position(targetLatLng)
                .title(title));
        // The camera centres on the target, not on the user, then zooms to a fixed level of 16.
        aMap.moveCamera( CameraUpdateFactory.changeLatLng(targetLatLng));
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16.0F));
        actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
    }

    /**
     * 按两点间距离选择缩放级别
     */
    private void zoomToFit(final AMap aMap, final LatLng latLng1, final LatLng latLng2) {
        // Each pass i gives a radius of 500·2^i metres and zoom 16−i, stopping at the first radius
        // that covers the distance. For 3000 m: i=1 gives 1000 and continues, i=2 gives 2000 and
        // continues, i=3 gives 4000 and stops, so the zoom is 13. Any distance up to 1000 m gives
        // zoom 15.
        final float distance = AMapUtils.calculateLineDistance(latLng1, latLng2);
        int i = 1;
        float radius;
        int zoomLevel;
        do {
            radius = (float) (500f * Math.pow(2, i));
            zoomLevel = 16 - i;
            i++;
        } while (distance > radius);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array counts as a denial: toast, then finish.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initLocationMap();
            } else {
                showToast(R.string.permission_msg_locate_failed);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mapViewCreated) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mapViewCreated) {
            mapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // The MapView is torn down before the activity's own onDestroy.
        if (mapViewCreated) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

}
