/*
 * A FrameLayout built on the given activity that adds nothing to the base layout.
 */
package cn.velmeria.health.ui.msg.view;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 应用内消息提示视图：主界面创建后登记到 MsgNotificationManager，退出时注销
 */
public class HangupTipsView extends FrameLayout {

    public HangupTipsView(Activity activity) {
        super(activity);
    }
}
