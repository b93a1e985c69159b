package cn.velmeria.health.manager.msg.list;

/** Hears the session list: a session removed, a new one, one that changed (state, last message). */
public interface OnMsgSessionListener {
    void onDelSessionInfo(long inquiryId);

    void onNewSessionInfo(MsgSessionInfo msgSessionInfo);

    void onMsgSessionInfoChange(MsgSessionInfo msgSessionInfo);
}
