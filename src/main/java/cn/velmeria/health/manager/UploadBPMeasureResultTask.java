/*
 * Handles a blood pressure and heart rate upload. On code 0, onUploaded builds and stores
 * whichever of the two readings is nonzero, and notifyCaller hands both records, either of which
 * may be null, to the caller on the UI thread.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.HeartRateInfo;

import org.json.JSONObject;

/** The answer to a blood pressure and/or heart rate upload (list "1" and "4"). */
class UploadBPMeasureResultTask extends UploadMeasureResultTask {

    private final int sysValue;
    private final int diaValue;
    private final int isMedication;
    private final int heartRate;
    private final MesureDataSaveManager.IOnSaveBPMesureResultCallback callback;
    /**
     * Null unless the upload succeeded with a nonzero sysValue; hrInfo follows the same rule with
     * heartRate.
     */
    private BloodPressureInfo bpInfo;
    private HeartRateInfo hrInfo;

    UploadBPMeasureResultTask(MesureDataSaveManager manager, int sysValue, int diaValue, int isMedication, long measureDt,
                              int heartRate, MesureDataSaveManager.IOnSaveBPMesureResultCallback callback) {
        super(manager, measureDt);
        this.sysValue = sysValue;
        this.diaValue = diaValue;
        this.isMedication = isMedication;
        this.heartRate = heartRate;
        this.callback = callback;
    }

    @Override
    int recordType() {
        // A heart rate alone is kept as record type 4, a blood pressure as 1.
        return sysValue != 0 ? 1 : 4;
    }

    @Override
    void onUploaded(JSONObject json) {
        // For example, sys 120, dia 80 and heart rate 72 store both records, while sys 0 with
        // heart rate 72 stores only the heart rate record and leaves bpInfo null.
        if (sysValue != 0) {
            bpInfo = manager.buildBloodPressureInfo(sysValue, diaValue, isMedication, json);
            if (bpInfo != null) {
                // The device id is forced to 0 before the row is written, whatever the builder
                // set.
                bpInfo.setDeviceId(0);
                manager.dbHelper.getDbBloodPressure().addBloodPressureToDB(bpInfo);
            }
        }
        if (heartRate != 0) {
            hrInfo = manager.buildHeartRateInfo(heartRate, json);
            if (hrInfo != null) {
                manager.dbHelper.getDbHeartRate().addHeartRateToDB(hrInfo);
            }
        }
    }

    @Override
    void notifyCaller(int code) {
        if (callback != null) {
            callback.onSaveBPMesureResultStateChanged(code, bpInfo, hrInfo);
        }
    }
}
