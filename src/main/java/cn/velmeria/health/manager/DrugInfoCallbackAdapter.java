package cn.velmeria.health.manager;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * One drug's list entry read from its instructions answer: 0 and the drug, or -1 and null;
 * reported on the main thread.
 */
class DrugInfoCallbackAdapter implements HWPCallback {
    private final GetDrugsManager.onGetDrugInfo back;

    DrugInfoCallbackAdapter(GetDrugsManager.onGetDrugInfo back) {
        this.back = back;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final DrugInfo info = data != null ? GetDrugsManager.parseDrugInfo(data) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                back.onDrugInfoChangeChange(info != null ? 0 : -1, info);
            }
        });
    }
}
