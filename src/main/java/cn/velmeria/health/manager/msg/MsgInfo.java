package cn.velmeria.health.manager.msg;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One message of an inquiry's session: who sent it, its type (1 text, 2 picture, 3 long text,
 * 8 tip, 101 the inquiry itself, 102 the inquiry's end), its content (a JSON payload of short keys)
 * and, for the user's own messages, whether it reached the server. The local id is the row of the
 * message store; the msg id is the server's (0 until sent).
 */
public class MsgInfo {
    public static final int STATE_SENDING = 0;
    public static final int STATE_SENT = 1;
    public static final int STATE_FAILED = 2;

    private long localId;
    private long msgId;
    private long inquiryId;
    private int senderId;
    private int msgType;
    private String content = "";
    private long sendTime;
    private int sendState = STATE_SENT;

    public MsgInfo() {
    }

    public MsgInfo(MsgInfo other) {
        localId = other.localId;
        msgId = other.msgId;
        inquiryId = other.inquiryId;
        senderId = other.senderId;
        msgType = other.msgType;
        content = other.content;
        sendTime = other.sendTime;
        sendState = other.sendState;
    }

    /** A message as the server lists it. */
    static MsgInfo fromJson(JSONObject o) {
        MsgInfo info = new MsgInfo();
        info.msgId = o.optLong("msg_id");
        info.inquiryId = o.optLong("inquiry_id");
        info.senderId = o.optInt("sender_id");
        info.msgType = o.optInt("msg_type");
        info.content = o.optString("content");
        info.sendTime = o.optLong("send_dt");
        return info;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("inquiry_id", inquiryId).put("msg_type", msgType).put("content", content)
                .put("send_dt", sendTime);
    }

    public MsgPayload getMsgPayload() {
        return new MsgPayload(content);
    }

    public long getLocalId() {
        return localId;
    }

    public void setLocalId(long localId) {
        this.localId = localId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(long inquiryId) {
        this.inquiryId = inquiryId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getSendTime() {
        return sendTime;
    }

    public void setSendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    public int getSendState() {
        return sendState;
    }

    public void setSendState(int sendState) {
        this.sendState = sendState;
    }
}
