package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins (type 1) or leaves (type 2) an online doctor's video queue. On joining, the answer is the
 * patient's place in the queue (as text). Codes: -2006 the doctor is offline, -10001 the app is
 * too old for this.
 */
public class GzAddOrDeleteVideoTask extends BaseHwpRequester<String> {
    private final String docId;
    private final int type;
    private final int patientInfoId;
    private final String fromDocId;
    private final String inquiryId;
    private final String extendMsg;

    /**
     * @param patientInfoId the patient's archive, -1: none
     * @param fromDocId     the doctor whose page sent the patient here, "" for none
     * @param inquiryId     the inquiry this call continues, "" for a new one
     * @param extendMsg     where the call started (text or JSON), "" for none
     */
    public GzAddOrDeleteVideoTask(String docId, int type, int patientInfoId, String fromDocId, String inquiryId,
                                  String extendMsg, OnResultListener<String> listener) {
        super(listener);
        this.docId = docId;
        this.type = type;
        this.patientInfoId = patientInfoId;
        this.fromDocId = fromDocId;
        this.inquiryId = inquiryId;
        this.extendMsg = extendMsg;
    }

    @Override
    public String getUrlSuffix() {
        return "gz/video/task";
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        return String.valueOf(json.optInt("order"));
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("doc_id", docId);
        jsonObject.put("type", type);
        if (patientInfoId != -1) {
            jsonObject.put("patient_info_id", patientInfoId);
        }
        jsonObject.put("from_doc_id", fromDocId);
        jsonObject.put("inquiry_id", inquiryId);
        jsonObject.put("extend_msg", extendMsg);
        return jsonObject;
    }
}
