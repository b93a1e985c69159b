/*
 * Sends one request to the health server for a specially handled report and hands the outcome to a
 * caller-supplied callback. getSpecialReport builds an anonymous HWPRequestTask and starts it with
 * execute(). The task uses the common server URL, the health server type and operation type 1011,
 * and its JSON body carries the six report fields. onFinish and onError both end in the single
 * interface method, which gets a state code, the task id and the reply JSON.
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
 * 特殊处理的专报
 */
public class HWPSpecialReportManager {

    /**
     * 获取特殊处理的专报
     */
    public static void getSpecialReport(final String taskId, final int rptType, final String rptDate, final
            String birthday, final String area, final int gender, final String token, final
                                        HWPOnGetSpecialReportCallBack callBack) {
        new HWPRequestTask() {

            @Override
            public String getTaskId() {
                // The task id is passed back through the callback so a caller running several of
                // these requests can tell which one finished.
                return taskId;
            }

            @Override
            public int getOptType() {
                return 1011;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject object) throws JSONException {
                // rpt_type and gender go in as JSON numbers and the rest as strings.
                // JSONObject.put with a null value removes the key, so a null argument is simply
                // left out of the body.
                object.put("rpt_type", rptType);
                object.put("birthday",birthday);
                object.put("area",area);
                object.put("gender",gender);
                object.put("rpt_date", rptDate);
                object.put("token", token);
                return object;
            }

            @Override
            public void onFinish(JSONObject jsonObject) throws JSONException {
                // A reply without a code field also reports -1, the same as onError, but the JSON
                // is still passed; a null jsonObject therefore marks only the onError path.
                int code = jsonObject.optInt("code",-1);
                callBack.onHWPGetSpecialReportStateChanged(code, taskId, jsonObject);
            }

            @Override
            public void onError() {
                callBack.onHWPGetSpecialReportStateChanged(-1,taskId,null);
            }
        }.execute();
    }

    /**
     * 获取特殊处理的专报
     */
    public interface HWPOnGetSpecialReportCallBack {

        /**
         * 获取特殊处理的专报
         *
         * @param state
         * @param taskId
         * @param jsonObject
         */
        void onHWPGetSpecialReportStateChanged(int state, String taskId, JSONObject jsonObject);
    }
}
