package cn.velmeria.health.manager.mine.events;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.events.EventDetail;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads one event's detail (title, page, share fields) by id from the information server (op 9021).
 */
public class GetEventDetailRequester extends BaseHwpRequester<EventDetail> {
    private final int eventId;

    public GetEventDetailRequester(int eventId, OnResultListener<EventDetail> listener) {
        super(listener);
        this.eventId = eventId;
    }

    @Override
    public EventDetail onDumpData(JSONObject json) throws JSONException {
        return JsonHelper.toObject(json.getJSONObject("event"), EventDetail.class);
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getInfomationUrl();
    }

    @Override
    public int getOptType() {
        return 9021;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("event_id", eventId);
        return jsonObject;
    }
}
