/*
 * Holds one row of the session list, built from a server object by fromJson and then kept current
 * through the setters as sessions change. It only holds data and has no link to the store or the
 * listeners.
 */
package cn.velmeria.health.manager.msg.list;

import org.json.JSONObject;

/**
 * One inquiry's message session in the user's message list: the inquiry, its state (0 going on,
 * 1 ended), the doctor, the last message's text and time, and the unread count.
 */
public class MsgSessionInfo {
    private long inquiryId;
    private int inquiryState;
    /**
     * Both text fields start as "", so a new or parsed session never holds null unless a setter
     * passes it.
     */
    private String docName = "";
    private String lastMsg = "";
    private long lastTime;
    private int unreadCount;

    /**
     * Package-private, so only code in this list package builds sessions from JSON. The opt
     * getters turn a missing key into 0 or "". For example {"inquiry_id":12} gives inquiryId 12,
     * inquiryState 0 (going on), docName "" and unreadCount 0.
     */
    static MsgSessionInfo fromJson(JSONObject o) {
        MsgSessionInfo info = new MsgSessionInfo();
        info.inquiryId = o.optLong("inquiry_id");
        info.inquiryState = o.optInt("inquiry_state");
        info.docName = o.optString("doc_name");
        info.lastMsg = o.optString("last_msg");
        // The time is read from the key "last_dt" and kept in whatever unit the server sends.
        info.lastTime = o.optLong("last_dt");
        info.unreadCount = o.optInt("unread");
        return info;
    }

    public long getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(long inquiryId) {
        this.inquiryId = inquiryId;
    }

    public int getInquiryState() {
        return inquiryState;
    }

    public void setInquiryState(int inquiryState) {
        this.inquiryState = inquiryState;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    public long getLastTime() {
        return lastTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
