/*
 * Reads or updates the user's authorization for the user experience improvement program, through
 * one request to the common server with operation type 1029. The same body is built in both cases.
 * actionType is sent as given, and the contact fields go along every time, since the method itself
 * does not branch on the action. The reply's code, or -1, is handed with the JSON to the
 * SubmitAndGetUserExperienceReport listener.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: 操作： 获取／修改(提交，包含 is_authorize值)用户体验改进计划授权
 */
public class SubmitAndGetUserExperienceReportMgr {

    /**
     * 获取／修改(提交，包含 is_authorize值)用户体验改进计划授权
     * @param taskId
     * @param actionType
     * @param isAuthorize
     * @param email
     * @param userName
     * @param callBack
     */
    public static void SubmitAndGetUserExperienceReport(final String taskId, final String actionType,
                             final String isAuthorize, final String email, final String userName,
                                         final String gender, final String address, final String userPhone,
                                         final String zipCode,
                             final SubmitAndGetUserExperienceReport callBack){
        new HWPRequestTask(){

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                // All eight values are strings, including gender, which other requests in this
                // package send as a number. A null argument drops its key from the body under
                // org.json put semantics.
                object.put("action_type",actionType);
                object.put("is_authorize",isAuthorize);
                object.put("e_mail",email);
                object.put("user_name",userName);
                object.put("address",address);
                object.put("user_phone",userPhone);
                object.put("zip_code",zipCode);
                object.put("gender",gender);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                // A reply without a code field reports -1, just like onError; the non-null JSON is
                // what tells the two cases apart.
                int code = jsonObject.optInt("code",-1);
                callBack.onSubmitAndGetUserExperienceReportChange(code,jsonObject);
            }

            @Override
            public void onError() {
                callBack.onSubmitAndGetUserExperienceReportChange(-1,null);
            }

            @Override
            public String getTaskId() {
                return taskId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                // Written fully qualified because HWPConstants is not imported in this file.
                return cn.velmeria.hwp.config.HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public int getOptType() {
                return 1029;
            }
        }.execute();
    }


    /**
     * Receives the outcome: result is the reply's code field or -1, and jsonObject is null only on
     * the onError path.
     */
    public interface SubmitAndGetUserExperienceReport{
        /**
         * 用户体验改进计划授权结果返回
         * @param result
         * @param jsonObject
         */
        void onSubmitAndGetUserExperienceReportChange(int result, JSONObject jsonObject);
    }
}
