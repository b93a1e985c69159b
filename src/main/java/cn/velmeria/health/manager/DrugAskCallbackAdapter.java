/*
 * Turns each entry of the reply's List array into a DrugAskInfo, with empty strings for missing
 * fields. The outcome is then posted through a new main-looper Handler, so the callback runs on
 * the UI thread whichever thread delivered the reply.
 */
package cn.velmeria.health.manager;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.entity.DrugAskInfo;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Questions asked about a drug: 0 and the list when the YPT status is "Ok", otherwise -1 and null;
 * reported on the main thread.
 */
class DrugAskCallbackAdapter implements HWPCallback {
    private final GetDrugsManager.onGetDrugsAskCallBack back;

    DrugAskCallbackAdapter(GetDrugsManager.onGetDrugsAskCallBack back) {
        this.back = back;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        ArrayList<DrugAskInfo> list = null;
        // A reply whose status is "Ok" but has no List array still yields an empty list and code
        // 0, not -1.
        if (data != null && "Ok".equals(data.optString("status"))) {
            list = new ArrayList<DrugAskInfo>();
            JSONArray array = data.optJSONArray("List");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                DrugAskInfo info = new DrugAskInfo();
                info.setSex(object.optString("sex", ""));
                info.setAge(object.optString("age", ""));
                info.setMainBody(object.optString("mainbody", ""));
                info.setDoctorName(object.optString("doctorname", ""));
                info.setAnswer(object.optString("answer", ""));
                list.add(info);
            }
        }
        // A final copy lets the anonymous Runnable capture the list.
        final ArrayList<DrugAskInfo> result = list;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The code depends only on whether a list was built, never on how many entries it
                // holds.
                back.onDrugsAskCallBack(result != null ? 0 : -1, result);
            }
        });
    }
}
