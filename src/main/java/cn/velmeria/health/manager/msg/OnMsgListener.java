package cn.velmeria.health.manager.msg;

/** Hears the message store: a new message, a message that changed (sent, recalled), one deleted. */
public interface OnMsgListener {
    void onNewMsg(MsgInfo info);

    void onMsgInfoChange(MsgInfo info);

    void onDeleteMsg(MsgInfo info);
}
