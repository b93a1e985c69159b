/*
 * Searches hospitals by a keyword and returns the matching list. Unlike GetHospitalList, the
 * answer is read with no total and no paging, so the result is a plain List rather than ListData.
 */
package cn.velmeria.health.manager.registration.hospital;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The registration hospitals whose name or address holds the keyword.
 */
class SearchHospital extends BaseHwpRequester<List<HospitalInfo>> {

    private final String keyword;

    SearchHospital(String keyword, OnResultListener<List<HospitalInfo>> listener) {
        super(listener);
        this.keyword = keyword;
    }

    @Override
    public List<HospitalInfo> onDumpData(JSONObject json) throws JSONException {
        // The answer must hold a "list" array; without it getJSONArray throws JSONException rather
        // than returning an empty list.
        return JsonHelper.toList(json.getJSONArray("list"), HospitalInfo.class);
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The keyword is sent as given, with no trimming or length check.
        json.put("keyword", keyword);
        return json;
    }

    @Override
    public int getOptType() {
        return 3023;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/hospital/search";
    }
}
