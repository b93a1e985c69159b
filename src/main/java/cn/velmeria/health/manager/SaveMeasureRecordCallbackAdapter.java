/*
 * Logs each server answer to an upload under the save manager's tag, with the record type and the
 * raw JSON. It then passes the same two values unchanged to the wrapped callback, on whatever
 * thread delivered the answer.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.util.log.Loger;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;

import org.json.JSONObject;

/** Hands the server's answer to an upload (op 1015) on to the upload task that waits for it. */
class SaveMeasureRecordCallbackAdapter implements HWPMeasureRecordManager.HWPOnSaveMeasureResultCallback {

    private final MesureDataSaveManager manager;
    private final HWPMeasureRecordManager.HWPOnSaveMeasureResultCallback callback;

    SaveMeasureRecordCallbackAdapter(MesureDataSaveManager manager, HWPMeasureRecordManager.HWPOnSaveMeasureResultCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onSaveMesureResultStateChanged(String symbolType, JSONObject json) {
        Loger.log(manager.TAG, manager.TAG + "->saveMeasureRecord()->type:" + symbolType + ", result:" + json);
        // There is no null check here, so the wrapped callback must be non-null.
        callback.onSaveMesureResultStateChanged(symbolType, json);
    }
}
