/*
 * Builds the new-question request for op 5005. It reports the ASK server type but uses the health
 * server URL. Because that type's branch sends form params, onGetParams assembles the "json" field
 * itself: a header of op type, task id and values from HWPMaster, to which onGetJsonObject adds
 * the question's fields. The response goes to the callback, or null on error.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.entity.HWPMaster;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a new question (op 5005) with the asker's fields and its pictures; the answer (with the new topic id "tid") goes to the callback, null on failure.
 */
class AddTopicTask extends HWPRequestTask {
    private final int userId;
    private final String userName;
    private final int topicType;
    private final String content;
    private final int isAnonymous;
    private final int category;
    private final String tag;
    private final String address;
    /**
     * The asker's gender, sent as ask_gender; the header's gender comes from HWPMaster instead.
     */
    private final int gender;
    private final String phone;
    private final String remark;
    private final String token;
    private final HWPCallback callback;

    AddTopicTask(int userId, String userName, int topicType, String content, int isAnonymous, int category, String tag, String address, int gender, String phone, String remark, String token, HWPCallback callback) {
        this.userId = userId;
        this.userName = userName;
        this.topicType = topicType;
        this.content = content;
        this.isAnonymous = isAnonymous;
        this.category = category;
        this.tag = tag;
        this.address = address;
        this.gender = gender;
        this.phone = phone;
        this.remark = remark;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public int getOptType() {
        return 5005;
    }

    @Override
    public String getTaskId() {
        return token;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getServerUrl();
    }

    /** The type whose branch of HWPRequestTask.run posts the file params (the pictures) as a multipart upload. */
    @Override
    public int getServerType() {
        return HWPConstants.SERVER_TYPE_ASK;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("uid", userId);
        json.put("user_name", userName);
        json.put("topic_type", topicType);
        json.put("content", content);
        json.put("is_anonymous", isAnonymous);
        json.put("category", category);
        json.put("tag", tag);
        json.put("address", address);
        json.put("ask_gender", gender);
        json.put("phone", phone);
        json.put("remark", remark);
        return json;
    }

    /**
     * That branch sends form fields only: the question goes as the health server's "json" field,
     * with the header that getJsonObject gives health requests.
     */
    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        try {
            // The header holds op_type and task_id from this task, pid 5, sid from
            // HWPMaster.getAuthkey, and the user id, client type, gender and client version from
            // HWPMaster, all read when the params are built.
            JSONObject json = new JSONObject().put("op_type", getOptType()).put("task_id", getTaskId()).put("pid", 5)
                    .put("sid", HWPMaster.getAuthkey()).put("user_id", HWPMaster.getUserId()).put("c_type", HWPMaster.getClientType())
                    .put("gender", HWPMaster.getGender()).put("c_ver", HWPMaster.getClientVer());
            // onGetJsonObject adds the question's fields to this header object, and the whole
            // object becomes a single string field.
            params.put("json", onGetJsonObject(json).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public void onFinish(JSONObject returnJson) throws JSONException {
        callback.onHWPCallback(returnJson);
    }

    @Override
    public void onError() {
        // null signals failure to the callback.
        callback.onHWPCallback(null);
    }
}
