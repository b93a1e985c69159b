/*
 * Fetches one check record by its inquiry id. The id goes into the body as inquiry_id, and the
 * info object of the answer is mapped to a CheckRecordDetail through JsonHelper.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.CheckRecordDetail;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One check record of the user in full, by its inquiry id; the record sits at info.
 */
public class GetCheckRecordDetail extends BaseHwpRequester<CheckRecordDetail> {
    private final String inquiryId;

    public GetCheckRecordDetail(OnResultListener<CheckRecordDetail> listener, String inquiryId) {
        super(listener);
        this.inquiryId = inquiryId;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/check/record/detail";
    }

    @Override
    public CheckRecordDetail onDumpData(JSONObject json) throws JSONException {
        // getJSONObject throws JSONException when info is missing or is not an object, so an
        // answer without a record fails the parse instead of giving null.
        return JsonHelper.toObject(json.getJSONObject("info"), CheckRecordDetail.class);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // A null inquiryId leaves inquiry_id out of the body, because org.json drops keys that are
        // put with null.
        jsonObject.put("inquiry_id", inquiryId);
        return jsonObject;
    }
}
