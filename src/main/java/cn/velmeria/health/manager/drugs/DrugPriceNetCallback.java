/*
 * Turns one network answer about a drug's sellers into a single main-thread call. The manager's
 * two parsers run on the thread that delivered the answer, and only the finished values go to the
 * posted runnable.
 */
package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.MedicamentariusBase;
import cn.velmeria.health.entity.OnlineMedicamentariusInfo;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Where a drug is sold: online shops and pharmacies; 0 with both lists when the YPT status is
 * "Ok", otherwise -1 and no data.
 */
class DrugPriceNetCallback implements HWPCallback {
    private final DrugsManager manager;
    private final DrugsManager.OnGetDrugPriceCallback callback;

    DrugPriceNetCallback(DrugsManager manager, DrugsManager.OnGetDrugPriceCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        // A null answer counts as failure. So does any status other than exactly "Ok", including a
        // missing one, because optString then gives an empty string.
        final boolean ok = data != null && "Ok".equals(data.optString("status"));
        final ArrayList<OnlineMedicamentariusInfo> online = ok ? manager.parseOnlineMedicamentarius(data) : null;
        final ArrayList<MedicamentariusBase> stores = ok ? manager.parseMedicamentarius(data) : null;
        // Total is read even when the status is not Ok. It is 0 only when there is no answer or no
        // numeric Total.
        final int total = data != null ? data.optInt("Total", 0) : 0;
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callback.onGetDrugPriceStateChanged(ok ? 0 : -1, total, online, stores);
            }
        });
    }
}
