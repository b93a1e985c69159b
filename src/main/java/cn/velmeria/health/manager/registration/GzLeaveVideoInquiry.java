package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tells the server the patient left an online doctor's video inquiry (hung up); the inquiry is
 * then recorded as ended. The answer is the server's message.
 */
public class GzLeaveVideoInquiry extends BaseHwpRequester<String> {
    private final String docId;
    private final String inquiryId;

    public GzLeaveVideoInquiry(String docId, String inquiryId, OnResultListener<String> listener) {
        super(listener);
        this.docId = docId;
        this.inquiryId = inquiryId;
    }

    @Override
    public String getUrlSuffix() {
        return "gz/video/leave";
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        return json.optString("msg");
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("doc_id", docId);
        jsonObject.put("inquiry_id", inquiryId);
        return jsonObject;
    }
}
