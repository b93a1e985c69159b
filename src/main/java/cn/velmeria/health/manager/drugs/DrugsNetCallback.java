package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A page of the drug list: the callback gets 0 and the drugs when the YPT status is "Ok",
 * otherwise -1 and no data.
 */
class DrugsNetCallback implements HWPCallback {
    private final DrugsManager manager;
    private final DrugsManager.OnGetDrugsCallback callback;

    DrugsNetCallback(DrugsManager manager, DrugsManager.OnGetDrugsCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final boolean ok = data != null && "Ok".equals(data.optString("status"));
        final ArrayList<DrugInfo> drugs = ok ? manager.parseDrugList(data) : null;
        final int total = data != null ? data.optInt("Total", 0) : 0;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onGetDrugsStateChanged(ok ? 0 : -1, total, drugs);
            }
        });
    }
}
