/*
 * Builds one request that either lists or deletes blood-pressure records between two dates, and
 * folds the server reply into a small state code for the listener. onGetJsonObject turns method
 * into act_type, and onFinish maps the reply's code and list to the state. Both therefore depend
 * on the same method field.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * Asks the health server (the records op, 1013) for the user's blood-pressure records, or deletes
 * the one measured at bmStartDate (method 2), and tells the listener: 0 records came back, 1 no
 * record, 2 the request failed, 3 the server refused it, 10008 the token is not valid.
 */
class MeasurementRecordTask extends HWPRequestTask {
    private final String accessToken;
    private final String meterCode;
    private final String bmStartDate;
    private final String bmEndDate;
    private final int method;
    private final MeasurementRecordOrDeleteMgr.MeasurementRecordOrDeleteListener listener;

    MeasurementRecordTask(String accessToken, String meterCode, String bmStartDate, String bmEndDate, int method,
                          MeasurementRecordOrDeleteMgr.MeasurementRecordOrDeleteListener listener) {
        this.accessToken = accessToken;
        this.meterCode = meterCode;
        this.bmStartDate = bmStartDate;
        this.bmEndDate = bmEndDate;
        this.method = method;
        this.listener = listener;
    }

    @Override
    public int getOptType() {
        return 1013;
    }

    @Override
    public String getTaskId() {
        return accessToken;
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
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("record_type", 1);
        // Only method 2 means delete. Any other value, such as 0 or 1, is sent as act_type 1.
        json.put("act_type", method == 2 ? 2 : 1);
        json.put("symbol", meterCode);
        json.put("insert_dt", bmStartDate);
        json.put("end_dt", bmEndDate);
        return json;
    }

    @Override
    public void onFinish(JSONObject json) throws JSONException {
        // A missing or non-numeric code reads as -1, and so it falls to state 3.
        int code = json.optInt("code", -1);
        int state;
        if (code == 10008) {
            state = 10008;
        } else if (code != 0) {
            state = 3;
        } else {
            JSONArray list = json.optJSONArray("list");
            // An empty list only counts for a query. Code 0 with list [] and method 1 gives state
            // 1, while method 2 gives 0 whatever the list holds.
            state = method != 2 && (list == null || list.length() == 0) ? 1 : 0;
        }
        // The listener gets the full reply along with each state from here; only onError passes
        // null.
        listener.onMeasurementRecordOrDeleteChange(state, json);
    }

    @Override
    public void onError() {
        listener.onMeasurementRecordOrDeleteChange(2, null);
    }
}
