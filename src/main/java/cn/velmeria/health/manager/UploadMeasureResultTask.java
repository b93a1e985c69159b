package cn.velmeria.health.manager;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.manager.HWPMeasureRecordManager;

import org.json.JSONObject;

/**
 * What every upload of one reading does with the server's answer (op 1015): on code 0 it builds
 * the rated records from the reply, keeps them in the local tables and drops the reading from the
 * post-failed table (it was kept there by SaveMeasureResultTask); on any other answer the reading
 * stays there for UploadAllPostFailedTask. The caller's callback is told on the UI thread.
 */
abstract class UploadMeasureResultTask implements HWPMeasureRecordManager.HWPOnSaveMeasureResultCallback {

    final MesureDataSaveManager manager;
    final long measureDt;

    UploadMeasureResultTask(MesureDataSaveManager manager, long measureDt) {
        this.manager = manager;
        this.measureDt = measureDt;
    }

    @Override
    public void onSaveMesureResultStateChanged(String symbolType, JSONObject json) {
        final int code = json == null ? -1 : json.optInt("code", -1);
        if (code == 0) {
            onUploaded(json);
            manager.deletePostFailedMeasureResult(PesLoginManager.getInstance().getUid(), recordType(), measureDt);
        }
        HHandlerProxy.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                notifyCaller(code);
            }
        });
    }

    /** The record type the reading was kept under. */
    abstract int recordType();

    /** Builds the rated records from the reply and keeps them locally (worker thread). */
    abstract void onUploaded(JSONObject json);

    /** Tells the caller (UI thread); records are null when the upload failed. */
    abstract void notifyCaller(int code);
}
