/*
 * Fetches the user's check records one page at a time. onGetJsonObject sends page_size and
 * offset_dt, and onDumpData wraps the mapped list array and the total count in a ListData. To get
 * the next page, pass the insert time of the last record of the previous page as offsetDt.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.CheckRecordInfo;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page of the user's check records, newest first: page size records inserted before the
 * given insert time (seconds since 1970; 0 starts from the newest), with the total count.
 */
public class GetCheckRecordList extends BaseHwpRequester<ListData<CheckRecordInfo>> {
    private final int pageSize;
    /**
     * offsetDt is held as a long in seconds. For example, 0 asks for the newest page, and
     * 1500000000 asks for records inserted before that second.
     */
    private final long offsetDt;

    public GetCheckRecordList(OnResultListener<ListData<CheckRecordInfo>> listener, int pageSize, long offsetDt) {
        super(listener);
        this.pageSize = pageSize;
        this.offsetDt = offsetDt;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/check/record/list";
    }

    @Override
    public ListData<CheckRecordInfo> onDumpData(JSONObject json) throws JSONException {
        // list must be present or JSONException is thrown.
        List<CheckRecordInfo> list = JsonHelper.toList(json.getJSONArray("list"), CheckRecordInfo.class);
        // total is read with optInt, so a missing or non-numeric total gives 0 rather than failing
        // the parse.
        return new ListData<>(json.optInt("total"), list);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("page_size", pageSize);
        jsonObject.put("offset_dt", offsetDt);
        return jsonObject;
    }
}
