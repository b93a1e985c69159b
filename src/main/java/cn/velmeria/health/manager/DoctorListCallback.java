/*
 * Maps the whole op 2001 reply onto VideoDoctorListResponse through JsonHelper, then calls the
 * listener exactly once, with either the parsed fields or failure values.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/** Passes a page of video doctors (op 2001) to the listener; -1 when the request failed. */
class DoctorListCallback implements HWPCallback {
    private final VideoDoctorManager manager;
    private final VideoDoctorManager.OnGetDoctorList listener;

    DoctorListCallback(VideoDoctorManager manager, VideoDoctorManager.OnGetDoctorList listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        // A null reply skips parsing and leaves response null, which takes the failure branch
        // below.
        VideoDoctorManager.VideoDoctorListResponse response = data == null ? null
                : JsonHelper.toObject(data, VideoDoctorManager.VideoDoctorListResponse.class);
        if (response == null) {
            // Failure reports code -1, a total and current page of 0, and no doctors.
            listener.onResult(-1, 0, 0, null);
        } else {
            // total and currPage are read straight from the response fields; the code and doctors
            // come through getters.
            listener.onResult(response.getCode(), response.total, response.currPage, response.getData());
        }
    }
}
