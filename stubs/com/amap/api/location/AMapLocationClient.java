// Stand-in for the AMap (GaoDe) location SDK's AMapLocationClient: no positioning here; a request reports "no location" unless a test has set one with setTestLocation. Not the vendor's code.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static volatile AMapLocation testLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
    }

    /** Sets the fix every later request reports (null: no location again). For tests. */
    public static void setTestLocation(AMapLocation location) {
        testLocation = location;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports one result to the listener on the main thread. */
    public void startLocation() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started || listener == null) {
                    return;
                }
                AMapLocation location = testLocation;
                listener.onLocationChanged(location != null ? location : new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION));
            }
        });
    }

    public void stopLocation() {
        started = false;
    }

    public void onDestroy() {
        started = false;
        listener = null;
    }
}
