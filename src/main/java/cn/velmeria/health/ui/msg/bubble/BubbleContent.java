package cn.velmeria.health.ui.msg.bubble;

import android.content.Context;

import cn.velmeria.health.manager.msg.MsgInfo;

/**
 * One row of a message session: the message and how it reads. A centred bubble (a tip, a
 * recalled message) belongs to no side; the others stand on the sender's side.
 */
public abstract class BubbleContent {
    private MsgInfo msgInfo;

    public BubbleContent(MsgInfo msgInfo) {
        this.msgInfo = msgInfo;
    }

    public MsgInfo getMsgInfo() {
        return msgInfo;
    }

    public void setMsgInfo(MsgInfo msgInfo) {
        this.msgInfo = msgInfo;
    }

    /** The text the bubble shows. */
    public abstract CharSequence getText(Context context);

    /** Whether the bubble stands in the middle (no sender side). */
    public boolean isCentered() {
        return false;
    }
}
