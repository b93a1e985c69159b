/*
 * The inquiry id, page and page size are fixed at construction. Each element of the reply's list
 * array is copied by hand into a new MsgInfo: message id, inquiry id, sender, type, content and
 * send time.
 */
package cn.velmeria.health.manager.av.doctor;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.msg.MsgInfo;
import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a finished inquiry's messages, oldest first (op 6013); a page past the last one
 * answers code -102.
 */
public class GZDoctorRelatedInquiryHistoryDetailRequester extends InquiryBaseRequester<List<MsgInfo>> {
    private final String inquiryId;
    private final int page;
    private final int pageSize;

    public GZDoctorRelatedInquiryHistoryDetailRequester(String inquiryId, int page, int pageSize, OnResultListener<List<MsgInfo>> listener) {
        super(listener);
        this.inquiryId = inquiryId;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    public int getOptType() {
        return 6013;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("inquiry_id", inquiryId);
        json.put("page", page);
        json.put("page_size", pageSize);
        return json;
    }

    @Override
    public List<MsgInfo> onDumpData(JSONObject jsonRoot) throws JSONException {
        // getJSONArray throws JSONException when list is missing, while an empty array gives an
        // empty result list.
        JSONArray array = jsonRoot.getJSONArray("list");
        List<MsgInfo> list = new ArrayList<>();
        // Keeps the server's order; getJSONObject throws if an element is not an object.
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            MsgInfo info = new MsgInfo();
            // A missing numeric field reads as 0 and missing content reads as an empty string, so
            // a partial message still yields a MsgInfo.
            info.setMsgId(o.optLong("msg_id"));
            info.setInquiryId(o.optLong("inquiry_id"));
            info.setSenderId(o.optInt("sender_id"));
            info.setMsgType(o.optInt("msg_type"));
            info.setContent(o.optString("content"));
            // The reply's send_dt is stored in sendTime without conversion.
            info.setSendTime(o.optLong("send_dt"));
            list.add(info);
        }
        return list;
    }
}
