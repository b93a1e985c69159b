/*
 * Stores the rated height record after the server accepts the upload, and passes that record to
 * the caller on the UI thread. The record is null when the upload failed or nothing was built, and
 * the base class decides whether onUploaded runs.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.HeightInfo;

import org.json.JSONObject;

/** The answer to a height upload (list "2"). */
class UploadHeightMeasureResultTask extends UploadMeasureResultTask {

    private final int height;
    private final MesureDataSaveManager.IOnSaveHeightMesureResultCallback callback;
    private HeightInfo info;

    UploadHeightMeasureResultTask(MesureDataSaveManager manager, int height, long measureDt,
                                  MesureDataSaveManager.IOnSaveHeightMesureResultCallback callback) {
        super(manager, measureDt);
        this.height = height;
        this.callback = callback;
    }

    @Override
    int recordType() {
        return 2;
    }

    @Override
    void onUploaded(JSONObject json) {
        // A null from the builder stores nothing, and the caller still gets the code.
        info = manager.buildHeightInfo(height, json);
        if (info != null) {
            manager.dbHelper.getDbHeight().addHeightInfoToDB(info);
        }
    }

    @Override
    void notifyCaller(int code) {
        if (callback != null) {
            callback.onSaveHeightMesureResultStateChanged(code, info);
        }
    }
}
