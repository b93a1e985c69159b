package cn.velmeria.health.manager.drugs;

import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * A drug looked up by its approval code: 0 and its instructions when the YPT status is
 * "Ok", 0 and an empty drug (id 0) for any other answer, -1 and null when none came.
 */
class DrugByCodeCallback implements HWPCallback {
    private final DrugsManager manager;
    private final GetDrugsManager.OnGetDrugsInstructionCallBack callBack;

    DrugByCodeCallback(DrugsManager manager, GetDrugsManager.OnGetDrugsInstructionCallBack callBack) {
        this.manager = manager;
        this.callBack = callBack;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final DrugInstructionInfo info = data == null ? null : "Ok".equals(data.optString("status"))
                ? manager.parseDrugInstruction(data) : new DrugInstructionInfo();
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                callBack.onDrugsInstrustionCallBack(info != null ? 0 : -1, info);
            }
        });
    }
}
