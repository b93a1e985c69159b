package cn.velmeria.health.manager.msg.sender;

import org.json.JSONException;
import org.json.JSONObject;

/** A tip shown in the middle of the session (type 8): payload "t" the tip, "dt" the inquiry's time. */
public class TipMsgSender extends MsgSender {
    private final long insertDt;
    private final String tip;

    public TipMsgSender(long insertDt, long inquiryId, String tip) {
        super(inquiryId);
        this.insertDt = insertDt;
        this.tip = tip;
    }

    @Override
    int getMsgType() {
        return 8;
    }

    @Override
    void fillPayload(JSONObject payload) throws JSONException {
        payload.put("t", tip);
        payload.put("dt", insertDt);
    }
}
