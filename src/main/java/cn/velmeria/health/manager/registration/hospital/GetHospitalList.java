/*
 * Requests one page of hospitals for an area code and returns them with the total count, plus two
 * extras read leniently from the answer. The page number and ad_code go out in the request. In the
 * answer, total and list are required, while current_page and is_post_pro fall back to defaults.
 */
package cn.velmeria.health.manager.registration.hospital;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One page of the hospitals of an area; the page also carries the page number (currentPage) and
 * whether the user passed the province platform (isPostPro).
 */
class GetHospitalList extends BaseHwpRequester<ListData<HospitalInfo>> {

    private final int page;
    private final String adCode;

    GetHospitalList(int page, String adCode, OnResultListener<ListData<HospitalInfo>> listener) {
        super(listener);
        this.page = page;
        this.adCode = adCode;
    }

    @Override
    public ListData<HospitalInfo> onDumpData(JSONObject json) throws JSONException {
        ListData<HospitalInfo> data = new ListData<>(json.getInt("total"),
                JsonHelper.toList(json.getJSONArray("list"), HospitalInfo.class));
        // If the answer omits current_page, the requested page is used: asking for page 3 with no
        // current_page gives currentPage 3.
        data.putIntExtra("currentPage", json.optInt("current_page", page));
        // Stored as a string, "0" when absent, not as a number.
        data.putStringExtra("isPostPro", json.optString("is_post_pro", "0"));
        return data;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("page", page);
        json.put("ad_code", adCode);
        return json;
    }

    @Override
    public int getOptType() {
        return 3001;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/hospital/list";
    }
}
