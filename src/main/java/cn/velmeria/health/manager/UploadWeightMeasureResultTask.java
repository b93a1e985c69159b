/*
 * Once the server accepts the upload, this stores the weight record and, when the reading carried
 * body composition, the record built for each part. notifyCaller then sends the weight alone, and
 * for composition readings it also sends a second callback with every part looked up by record
 * type.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The answer to a weight upload (list "3"; with body composition also "10", "15", "14", "7", "8",
 * "9", "16" and "17"). The short callback carries the weight; a scale reading then gets the long one too.
 */
class UploadWeightMeasureResultTask extends UploadMeasureResultTask {

    private final float weightValue;
    /**
     * Only whether any of the six composition values is positive is kept. For example, fatRate
     * 22.5 with all others 0 gives true, while all zeros give false and only the short callback
     * runs.
     */
    private final boolean hasComposition;
    private final MesureDataSaveManager.IOnSaveWeightMesureResultCallback callback;
    private WeightInfo weightInfo;
    /**
     * Keyed by record type as cast in notifyCaller: 10 BMI, 15 fat rate, 14 muscle, 7 BMR, 8
     * water, 9 visceral fat, 16 bone and 17 protein. It stays empty on failure, so each cast then
     * yields null.
     */
    private Map<Integer, BaseMeasureResult> infos = new HashMap<Integer, BaseMeasureResult>();

    UploadWeightMeasureResultTask(MesureDataSaveManager manager, float weightValue, long measureDt, float bmiValue, float fatRate,
                                  float muscleRate, float bmrValue, float waterRate, float boneRate,
                                  MesureDataSaveManager.IOnSaveWeightMesureResultCallback callback) {
        super(manager, measureDt);
        this.weightValue = weightValue;
        this.hasComposition = bmiValue > 0 || fatRate > 0 || muscleRate > 0 || bmrValue > 0 || waterRate > 0 || boneRate > 0;
        this.callback = callback;
    }

    @Override
    int recordType() {
        return 3;
    }

    @Override
    void onUploaded(JSONObject json) {
        weightInfo = manager.buildWeightInfo(weightValue, json);
        if (weightInfo != null) {
            manager.dbHelper.getDbWeight().addWeightInfoToDB(weightInfo);
        }
        if (hasComposition) {
            // The map is replaced by the builder's return value, which notifyCaller then reads by
            // key.
            infos = manager.buildAllMeasureInfos(infos, json);
        }
    }

    @Override
    void notifyCaller(int code) {
        if (callback == null) {
            return;
        }
        callback.onSaveWeightMesureResultStateChanged(code, weightInfo);
        if (hasComposition) {
            callback.onSaveWeightMesureResultStateChanged(code, weightInfo, (BMIInfo) infos.get(10), (FatRateInfo) infos.get(15),
                    (MuscleRateInfo) infos.get(14), (BMRInfo) infos.get(7), (WaterInfo) infos.get(8), (VisceralFatInfo) infos.get(9),
                    (BoneInfo) infos.get(16), (ProteinInfo) infos.get(17));
        }
    }
}
