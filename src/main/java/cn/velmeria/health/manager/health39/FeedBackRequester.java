/*
 * Builds one feedback request. The constructor keeps nine values, and onGetJsonObject writes them
 * into the request body that the base class supplies. getUrlSuffix names the "user/feedback"
 * endpoint, and onDumpData takes "feedback_no" from the answer for the listener.
 */
package cn.velmeria.health.manager.health39;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's feedback (or a complaint about an inquiry) with the ids of the uploaded
 * pictures, joined by "|", to the registration server; the listener gets 0 and the feedback's id.
 */
public class FeedBackRequester extends BaseHwpRequester<String> {
    private final String name;
    private final String mobile;
    private final String model;
    private final String osVer;
    private final String feedbackId;
    private final String content;
    private final String photoIds;
    private final int feedbackType;
    private final String inquiryId;

    public FeedBackRequester(String name, String mobile, String model, String osVer, String feedbackId, String content,
                             String photoIds, int feedbackType, String inquiryId, OnResultListener<String> listener) {
        super(listener);
        this.name = name;
        this.mobile = mobile;
        this.model = model;
        this.osVer = osVer;
        this.feedbackId = feedbackId;
        this.content = content;
        this.photoIds = photoIds;
        this.feedbackType = feedbackType;
        this.inquiryId = inquiryId;
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        // getString throws JSONException when "feedback_no" is absent, so such an answer fails to
        // parse instead of yielding null.
        return json.getString("feedback_no");
    }

    @Override
    public String getUrlSuffix() {
        return "user/feedback";
    }

    @Override
    public int getOptType() {
        // No op number is set here; the endpoint comes from getUrlSuffix.
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // JSONObject.put with a null value removes the key, so any null string field is left out
        // of the body rather than sent as null; feedbackType, an int, is always sent.
        jsonObject.put("name", name);
        jsonObject.put("mobile", mobile);
        jsonObject.put("model", model);
        jsonObject.put("os_ver", osVer);
        // The value held as feedbackId goes out under the key "app_id".
        jsonObject.put("app_id", feedbackId);
        jsonObject.put("content", content);
        jsonObject.put("photo_ids", photoIds);
        jsonObject.put("feedback_type", feedbackType);
        jsonObject.put("inquiry_id", inquiryId);
        return jsonObject;
    }
}
