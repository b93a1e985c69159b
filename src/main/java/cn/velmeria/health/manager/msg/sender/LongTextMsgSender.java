package cn.velmeria.health.manager.msg.sender;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A long text message (type 3): payload "c" the preview, "txt" the name of the file in the
 * inquiry's text folder that holds the whole text.
 */
public class LongTextMsgSender extends MsgSender {
    private final String fileName;
    private final String preview;

    public LongTextMsgSender(long inquiryId, String fileName, String preview) {
        super(inquiryId);
        this.fileName = fileName;
        this.preview = preview;
    }

    @Override
    int getMsgType() {
        return 3;
    }

    @Override
    void fillPayload(JSONObject payload) throws JSONException {
        payload.put("c", preview);
        payload.put("txt", fileName);
    }
}
