/*
 * Wraps five video-consultation requests to the video doctor server. Each public static method
 * builds a one-shot anonymous HWPRequestTask with its own operation type: 2001, 2308, 2309, 2006
 * and 2005. The method writes its arguments into the JSON body and calls execute(). Nothing is
 * shared between calls apart from the configured URL. Every result goes to an HWPCallback as the
 * raw reply JSON, or as null when onError fires, so callers must check the code field themselves.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频问诊相关响应
 */
public class HWPVideoDoctorManager {

    /**
     * 获取视频医生列表
     *
     * @param taskId
     * @param currPage
     * @param pageSize
     * @param callback
     */
    public static void getVideoDoctorList(final String taskId, final int currPage, final int pageSize, final
    HWPCallback callback) {
        // currPage and pageSize are sent unchanged with no range check, so a zero or negative
        // value reaches the server as is.
        new HWPRequestTask() {
            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getVideoDoctorUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 2001;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                object.put("curr_page", currPage);
                object.put("page_size", pageSize);
                // gender is a constant 0 in every request of this class, independent of the
                // arguments.
                object.put("gender",0);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                callback.onHWPCallback(jsonObject);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(null);
            }
        }.execute();
    }

    /**
     * 添加或删除任务
     *
     * @param taskId
     * @param docNo
     * @param type
     * @param callDuration 为0时不提交
     * @param statId
     * @param userTel
     * @param callback
     */
    public static void addOrDeleteTask(final String taskId, final String docNo, final int type, final int
            patientInfoId ,final int callDuration,final String platId, final int statId, final String userTel, final String extendMsg, final
                                       HWPCallback callback) {
        // The body always carries doc_no, type, gender, state_id, user_tel and extend_msg. It adds
        // up to three optional fields depending on sentinel values of the arguments.
        new HWPRequestTask() {
            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getVideoDoctorUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 2308;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                object.put("doc_no", docNo);
                object.put("type", type);
                object.put("gender",0);
                // The argument statId is sent under the key state_id, the same key
                // addOrLeaveInquiry fills from its stateId.
                object.put("state_id", statId);
                object.put("user_tel", userTel);
                // userTel and extendMsg are put unconditionally. An empty string is sent as an
                // empty value, while null removes the key under org.json put semantics.
                object.put("extend_msg",extendMsg);
                // Each optional field has its own "absent" marker: callDuration 0, a null or empty
                // platId, and patientInfoId -1. For example, arguments (0, "", -1) send none of
                // the three, while patientInfoId 0 is still sent because only -1 is skipped.
                if (callDuration != 0){
                    object.put("call_duration",callDuration);
                }
                if (!TextUtils.isEmpty(platId)){
                    object.put("plat_id",platId);
                }
                // Unlike callDuration, zero is a real value for patientInfoId; only -1 keeps the
                // key out of the body.
                if (patientInfoId != -1){
                    object.put("patient_info_id",patientInfoId);
                }
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                callback.onHWPCallback(jsonObject);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(null);
            }
        }.execute();
    }

    /**
     * 添加或者离开问诊
     *
     * @param taskId
     * @param docNo
     * @param inquiryId
     * @param stateId
     * @param userTel
     * @param callback
     */
    public static void addOrLeaveInquiry(final String taskId, final String docNo, final String inquiryId, final
    int stateId, final
    String userTel, final HWPCallback callback) {
        // Same request shape as addOrDeleteTask, but the consultation is identified by inquiry_id
        // and there are no optional fields. Every argument is put without a check.
        new HWPRequestTask() {
            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getVideoDoctorUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 2309;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                object.put("doc_no", docNo);
                object.put("inquiry_id", inquiryId);
                object.put("gender",0);
                object.put("state_id", stateId);
                object.put("user_tel", userTel);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                callback.onHWPCallback(jsonObject);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(null);
            }
        }.execute();
    }

    /**
     * 查询医生是否在线
     *
     * @param taskId
     * @param docId
     * @param callback
     */
    public static void checkDoctorOnlineState(final String taskId, final int docId, final HWPCallback callback) {
        // Sends only doc_id, here as a JSON number. addForDoctorComment sends doc_id as a String,
        // so the JSON type of that key differs between the two requests.
        new HWPRequestTask() {
            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getVideoDoctorUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 2006;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                object.put("doc_id", docId);
                object.put("gender",0);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                callback.onHWPCallback(jsonObject);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(null);
            }
        }.execute();
    }


    /**
     * 给医生评论
     * @param taskId
     * @param content
     * @param inquiryId
     * @param score
     * @param docId
     * @param docType
     * @param callback
     */
    public static void addForDoctorComment(final String taskId, final String content, final String inquiryId,
                                final float score, final String docId,
                                final int docType, final int anonymous, final HWPCallback callback){
        // Posts a comment with a score for a doctor. All seven body fields are put
        // unconditionally, and the reply or null goes straight to the callback.
        new HWPRequestTask(){

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                object.put("doc_id",docId);
                // score is a float, which widens to double for JSONObject.put. A value such as
                // 4.1f is therefore serialized as 4.099999904632568, while 4.5f stays exactly 4.5.
                object.put("score",score);
                object.put("content",content);
                object.put("inquiry_id",inquiryId);
                object.put("gender",0);
                object.put("doc_type",docType);
                object.put("anonymous",anonymous);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                callback.onHWPCallback(jsonObject);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(null);
            }

            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getVideoDoctorUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 2005;
            }
        }.execute();
    }

}
