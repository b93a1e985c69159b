/*
 * Supplies MsgSender with the text type and payload; start() sends it.
 */
package cn.velmeria.health.manager.msg.sender;

import org.json.JSONException;
import org.json.JSONObject;

/** A text message (type 1): payload "c" the text. */
public class TextMsgSender extends MsgSender {
    private final String text;

    public TextMsgSender(long inquiryId, String text) {
        super(inquiryId);
        this.text = text;
    }

    @Override
    int getMsgType() {
        return 1;
    }

    @Override
    void fillPayload(JSONObject payload) throws JSONException {
        // A null text leaves the key out, so the payload becomes "{}".
        payload.put("c", text);
    }
}
