/*
 * Sends op 6014 with no extra fields and maps the reply's "info" object onto a
 * HotDepartmentRuleInfo. That object holds the department and sort-rule choices the page offers.
 */
package cn.velmeria.health.manager.inquiryref;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.inquiryref.model.HotDepartmentRuleInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hot departments page's choices: the departments and the sort rules (op 6014).
 */
public class GetHotDepartmentRuleInfoRequester extends InquiryBaseRequester<HotDepartmentRuleInfo> {

    public GetHotDepartmentRuleInfoRequester(OnResultListener<HotDepartmentRuleInfo> listener) {
        super(listener);
    }

    @Override
    public int getOptType() {
        return 6014;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // Nothing is added, so the server gets only the base requester's fields.
        return json;
    }

    @Override
    public HotDepartmentRuleInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        // getJSONObject throws JSONException when "info" is missing or is not an object.
        return JsonHelper.toObject(jsonRoot.getJSONObject("info"), HotDepartmentRuleInfo.class);
    }
}
