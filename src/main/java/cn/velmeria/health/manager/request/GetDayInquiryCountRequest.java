/*
 * Asks for the user's daily inquiry allowance and maps the whole answer root onto
 * InquiryCountInfo. On an error answer it still hands back an InquiryCountInfo, holding just the
 * server's message.
 */
package cn.velmeria.health.manager.request;

import android.support.annotation.NonNull;

import cn.velmeria.health.entity.inquiry.InquiryCountInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Today's free inquiries of the user (op 6110): info {price, total, remain}. A refusal (-2012)
 * carries the server's message.
 */
public class GetDayInquiryCountRequest extends InquiryBaseRequester<InquiryCountInfo> {

    public GetDayInquiryCountRequest(OnResultListener<InquiryCountInfo> listener) {
        super(listener);
    }

    @Override
    public int getOptType() {
        return 6110;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // No fields are added; the object goes back exactly as it was given.
        return json;
    }

    @Override
    public InquiryCountInfo onDumpData(JSONObject jsonRoot) throws JSONException {
        return JsonHelper.toObject(jsonRoot, InquiryCountInfo.class);
    }

    @Override
    public InquiryCountInfo onDumpErrorData(JSONObject jsonRoot) throws JSONException {
        // Only the message is set, so every other field keeps the default of a new
        // InquiryCountInfo; a missing "msg" gives an empty string.
        InquiryCountInfo info = new InquiryCountInfo();
        info.setMessage(jsonRoot.optString("msg"));
        return info;
    }
}
