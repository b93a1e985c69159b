package cn.velmeria.health.manager.gdlocation;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.preference.HealthPreferences;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's location through the AMap (GaoDe) location client: the last fix is kept (its city
 * also in HealthPreferences "cityname"), and requireLocation asks for a new one. Location needs
 * the location permission, which checkLocationOpen asks for.
 */
public class GaoDeLocationManager extends BaseManager {
    private static final int REQUEST_CODE_LOCATION = 0x31;

    private HApplication application;
    private UserLocationInfo userLocationInfo;
    private AMapLocationClient client;
    private final List<OnRequireLocationListener> waiting = new ArrayList<>();

    @Override
    public void onManagerCreate(HApplication application) {
        this.application = application;
    }

    /** The last fix, or null while there is none. */
    public UserLocationInfo getUserLocationInfo() {
        return userLocationInfo;
    }

    /** True when a location provider (GPS or network) is switched on. */
    public boolean isLocationOpen() {
        LocationManager lm = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** True when the location permission is granted; otherwise asks the user for it and answers false. */
    public boolean checkLocationOpen(Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
        return false;
    }

    /** Asks for a new fix; the listener gets it (and it is kept), or null when none was found. */
    public void requireLocation(OnRequireLocationListener listener) {
        waiting.add(listener);
        if (client != null) {
            return;
        }
        client = new AMapLocationClient(application);
        client.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                client.stopLocation();
                client.onDestroy();
                client = null;
                UserLocationInfo info = null;
                if (location != null && location.getErrorCode() == 0) {
                    info = new UserLocationInfo();
                    info.setLatitude(location.getLatitude());
                    info.setLongitude(location.getLongitude());
                    info.setProvince(location.getProvince());
                    info.setCity(location.getCity());
                    info.setAdCode(location.getAdCode());
                    userLocationInfo = info;
                    // the city that the weather, the drug prices and the video doctors read
                    HealthPreferences.setStringValue(HealthPreferences.CITYNAME, location.getCity());
                }
                List<OnRequireLocationListener> listeners = new ArrayList<>(waiting);
                waiting.clear();
                for (OnRequireLocationListener l : listeners) {
                    l.onRequireLocation(info);
                }
            }
        });
        client.startLocation();
    }

    public interface OnRequireLocationListener {
        void onRequireLocation(UserLocationInfo location);
    }
}
