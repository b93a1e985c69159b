package cn.velmeria.health.ui.msg.sysmsg;

import android.content.Context;

import cn.velmeria.health.ui.msg.MsgDetailUI;

/**
 * The message detail page under the name the notification entry uses: it opens MsgDetailUI, the
 * program's message detail page, for the message's session (fromEntry: opened from a notice).
 */
public final class MyMessageDetailUI {

    private MyMessageDetailUI() {
    }

    public static void startActivity(Context context, long id) {
        MsgDetailUI.startActivity(context, id);
    }

    public static void startActivity(Context context, long id, boolean fromEntry) {
        MsgDetailUI.startActivity(context, id, fromEntry);
    }
}
