package cn.velmeria.health.manager;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * A drug's full instructions: 0 and the record when the YPT status is "Ok", otherwise -1 and
 * null; reported on the main thread.
 */
class DrugInstructionCallbackAdapter implements HWPCallback {
    private final GetDrugsManager.OnGetDrugsInstructionCallBack back;

    DrugInstructionCallbackAdapter(GetDrugsManager.OnGetDrugsInstructionCallBack back) {
        this.back = back;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        final DrugInstructionInfo info = data != null && "Ok".equals(data.optString("status"))
                ? GetDrugsManager.parseDrugInstruction(data) : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                back.onDrugsInstrustionCallBack(info != null ? 0 : -1, info);
            }
        });
    }
}
