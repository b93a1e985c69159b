/*
 * Requests the IVR record list for a token and a time range from HWPIVRManager; results reach the
 * caller through OnGetIVRListCallback by way of an adapter that also receives this manager.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.IVRInfo;
import cn.velmeria.hwp.manager.HWPIVRManager;

import java.util.ArrayList;

public class IVRManager {
    private final String TAG = IVRManager.class.getSimpleName();

    private static volatile IVRManager instance;

    /**
     * The constructor is public, so instances other than the one from getInstance can be created.
     */
    public IVRManager() {
    }

    public static IVRManager getInstance() {
        if (instance == null) {
            synchronized (IVRManager.class) {
                if (null == instance) {
                    instance = new IVRManager();
                }
            }
        }
        return instance;
    }

    public void getIVRList(String token, String beginTime, String endTime, OnGetIVRListCallback callback) {
        HWPIVRManager.getIVRList(token, beginTime, endTime, new IVRListCallbackAdapter(this, callback));
    }

    public interface OnGetIVRListCallback {
        public void onGetIVRListStateChanged(int state, int measuringState, String submitFlag, String submitReason, ArrayList<IVRInfo> ivrInfoList);

    }
}
