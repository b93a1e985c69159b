package cn.velmeria.health.manager.doctor;

import cn.velmeria.health.entity.DoctorInfo;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The doctor list answer: on code 0 the doctors and the total count, otherwise the code (-1 when
 * the server could not be reached) with an empty list; delivered on the UI thread.
 */
class DoctorListCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;
    private final DoctorManager.OnGetDoctorListCallback callback;

    DoctorListCallbackAdapter(DoctorManager manager, DoctorManager.OnGetDoctorListCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final int code = data == null ? -1 : data.optInt("code", -1);
        final int total = code == 0 ? data.optInt("total") : 0;
        final ArrayList<DoctorInfo> list = code == 0 ? DoctorJson.parseDoctors(data.optJSONArray("list")) : new ArrayList<DoctorInfo>();
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetDoctorListStateChanged(code, total, list);
                }
            }
        });
    }
}
