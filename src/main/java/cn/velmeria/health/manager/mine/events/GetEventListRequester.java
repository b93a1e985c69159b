package cn.velmeria.health.manager.mine.events;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.events.EventsInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists one page of the events from the information server (op 9020): page_size items of page
 * page_no (from 1), with the number of all events.
 */
public class GetEventListRequester extends BaseHwpRequester<ListData<EventsInfo>> {
    private final int pageSize;
    private final int pageNo;

    public GetEventListRequester(OnResultListener<ListData<EventsInfo>> listener, int pageSize, int pageNo) {
        super(listener);
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }

    @Override
    public ListData<EventsInfo> onDumpData(JSONObject json) throws JSONException {
        return new ListData<>(json.getInt("total"), JsonHelper.toList(json.getJSONArray("list"), EventsInfo.class));
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getInfomationUrl();
    }

    @Override
    public int getOptType() {
        return 9020;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("page_size", pageSize);
        jsonObject.put("page_no", pageNo);
        return jsonObject;
    }
}
