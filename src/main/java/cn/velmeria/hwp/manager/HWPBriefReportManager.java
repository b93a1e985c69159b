/*
 * Requests the brief health report for a report date, sending the birthday, gender, token and an
 * is_home flag in the body. The report date doubles as the task id, and both outcome paths pass it
 * to the callback, so each response can be matched to the date requested. The raw JSON is handed
 * over without being parsed into BriefReport.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简略报告
 */
public class HWPBriefReportManager {

    /**
     * 获取简略报告信息
     */
    public static void getBriefReport(final String rptDate, final String birthday, final int gender, final String token, final int isHome, final HWPOnGetBriefReportCallback callback) {
        new HWPRequestTask() {
            @Override
            public int getOptType() {
                return 1010;
            }

            @Override
            public String getTaskId() {
                // Because rptDate is returned here, two requests for the same date share a task
                // id.
                return rptDate;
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
                jsonObject.put("rpt_date", rptDate);
                jsonObject.put("birthday", birthday);
                jsonObject.put("gender", gender);
                jsonObject.put("is_home", isHome);
                jsonObject.put("token", token);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                // A missing or non-numeric "code" becomes -1, the same value onError reports, so
                // callers use a non-null returnJson to tell the two cases apart.
                int code = returnJson.optInt("code", -1);
                callback.onGetBriefReportStateChanged(code, getTaskId(), returnJson);
            }

            @Override
            public void onError() {
                callback.onGetBriefReportStateChanged(-1, getTaskId(), null);
            }
        }.execute();
    }

    public interface HWPOnGetBriefReportCallback {
        /**
         * returnJson is null only when the request fails; otherwise it is the full response,
         * passed along whatever its code.
         */
        void onGetBriefReportStateChanged(int resultCode, String taskId, JSONObject returnJson);
    }

}
