/*
 * Pages through inquiries on the video doctor server by sending curr_page and page_size. It
 * returns the total count together with the page's items as ListData.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.InquiryInfo;
import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetInquiryInfoList extends BaseHwpRequester<ListData<InquiryInfo>> {
    private int pageNo;
    private int pageSize;


    public GetInquiryInfoList(OnResultListener<ListData<InquiryInfo>> listener, int pageNo, int pageSize) {
        super(listener);
        this.pageSize = pageSize;
        this.pageNo = pageNo;
    }

    @Override
    public String getUrlSuffix() {
        return "";
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getVideoDoctorUrl();
    }

    @Override

    public ListData<InquiryInfo> onDumpData(JSONObject object) throws JSONException {
        // optInt gives 0 when total is missing, while a missing list array throws, so the count is
        // optional but the items are required.
        int total = object.optInt("total");
        List<InquiryInfo> list = JsonHelper.toList(object.getJSONArray("list"), InquiryInfo.class);
        return new ListData<>(total, list);
    }

    @Override
    public int getOptType() {
        return 2007;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // These keys use snake_case like the other video doctor requests here, unlike the
        // camelCase keys of the order requests.
        jsonObject.put("curr_page", pageNo);
        jsonObject.put("page_size", pageSize);
        return jsonObject;
    }
}
