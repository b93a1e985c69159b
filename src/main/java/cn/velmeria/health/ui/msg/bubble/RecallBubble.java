package cn.velmeria.health.ui.msg.bubble;

import android.content.Context;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.msg.MsgInfo;

/** A message its sender recalled: a centred notice in its place. */
public class RecallBubble extends BubbleContent {

    public RecallBubble(MsgInfo msgInfo) {
        super(msgInfo);
    }

    @Override
    public CharSequence getText(Context context) {
        return context.getString(R.string.msg_recall_tip);
    }

    @Override
    public boolean isCentered() {
        return true;
    }
}
