/*
 * Wraps two account requests as one-off anonymous HWPRequestTask subclasses. Each override
 * supplies the operation code, task id, server URL, server type and JSON body, and then execute()
 * starts the task. The server's answer arrives in onFinish, or a failure arrives in onError, and
 * both forward to the caller's callback, so the callback must be non-null. The password change
 * reports only an integer state, while the login-info query hands back the raw JSON.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账号管理
 *
 */
public class HWPAccountManager {
    /**
     * 修改密码
     * @param tId 任务id
     * @param genderId 性别
     * @param oldPwd 旧密码
     * @param newPwd 新密码
     * @param callback 回调
     */
    public static void modifyPwd(final String tId, final int genderId, final String oldPwd, final String newPwd, final OnHWPModifyPwdCallback callback) {

        // A fresh task object is built for each call, so the captured arguments are never shared
        // between calls.
        new HWPRequestTask() {

            @Override
            public int getOptType() {
                return 1009;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                // Both passwords go into the body exactly as passed in; any formatting is left to
                // the caller.
                jsonObject.put("old_pwd", oldPwd);
                jsonObject.put("new_pwd", newPwd);
                jsonObject.put("gender", genderId);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                // optInt without a default yields 0 when "code" is absent or not numeric.
                callback.onHWPModifyPwdStateChanged(returnJson.optInt("code"));
            }

            @Override
            public void onError() {
                // -1 marks a request that failed before any response JSON was available.
                callback.onHWPModifyPwdStateChanged(-1);
            }

        }.execute();
    }

    /**
     * 获取39账号信息
     *
     * @param taskId
     * @param callback
     */
    public static void get39LoginInfo(final String taskId, final HWPCallback callback) {

        new HWPRequestTask() {

            @Override
            public int getOptType() {
                return 1027;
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
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                // Gender is always sent as 0 here, whatever HWPMaster.getGender() holds.
                jsonObject.put("gender", 0);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                callback.onHWPCallback(returnJson);
            }

            @Override
            public void onError() {
                // null in place of a JSON object signals failure, so the callback must check for
                // it before reading fields.
                callback.onHWPCallback(null);
            }

        }.execute();
    }

    /**
     * Receives the server code from modifyPwd, or -1 when the request fails.
     */
    public interface OnHWPModifyPwdCallback {
        void onHWPModifyPwdStateChanged(int state);
    }
}
