/*
 * Fetches one schedule by its id. The id goes out as scid, and the schedule object of the answer
 * is mapped to a ScheduleInfo through JsonHelper.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.ScheduleInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the detail of one schedule (shift) by its id.
 */
public class GetScheduleInfo extends BaseHwpRequester<ScheduleInfo> {

    private final String scheduleId;

    public GetScheduleInfo(String scheduleId, OnResultListener<ScheduleInfo> listener) {
        super(listener);
        this.scheduleId = scheduleId;
    }

    @Override
    public ScheduleInfo onDumpData(JSONObject jsonObject) throws JSONException {
        // A missing schedule throws JSONException rather than giving null.
        return JsonHelper.toObject(jsonObject.getJSONObject("schedule"), ScheduleInfo.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The schedule id is sent under scid, the same key that DoOrder fills from OrderInfo.scid
        // when it creates an order.
        json.put("scid", scheduleId);
        return json;
    }

    @Override
    public int getOptType() {
        return 3006;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/schedule/info";
    }
}
