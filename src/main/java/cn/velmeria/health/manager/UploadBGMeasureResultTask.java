/*
 * Stores the rated blood sugar record once the server accepts the upload, then reports the
 * outcome. The base class calls onUploaded only on code 0 and calls notifyCaller on the UI thread
 * for every answer, so info is non-null only after a successful upload that produced a record.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.BloodSugarInfo;

import org.json.JSONObject;

/** The answer to a blood sugar upload (list "5"). */
class UploadBGMeasureResultTask extends UploadMeasureResultTask {

    private final float sugarValue;
    private final int userState;
    private final int isMedication;
    private final MesureDataSaveManager.IOnSaveBGMesureResultCallback callback;
    /**
     * Set on the callback thread before notifyCaller is posted, and left null when the upload
     * fails.
     */
    private BloodSugarInfo info;

    UploadBGMeasureResultTask(MesureDataSaveManager manager, float sugarValue, int userState, int isMedication, long measureDt,
                              MesureDataSaveManager.IOnSaveBGMesureResultCallback callback) {
        super(manager, measureDt);
        this.sugarValue = sugarValue;
        this.userState = userState;
        this.isMedication = isMedication;
        this.callback = callback;
    }

    @Override
    int recordType() {
        return 5;
    }

    @Override
    void onUploaded(JSONObject json) {
        info = manager.buildBloodSugarInfo(sugarValue, userState, isMedication, json);
        if (info != null) {
            manager.dbHelper.getDbBloodSugar().addBloodsugarToDB(info);
        }
    }

    @Override
    void notifyCaller(int code) {
        if (callback != null) {
            callback.onSaveBGMesureResultStateChanged(code, info);
        }
    }
}
