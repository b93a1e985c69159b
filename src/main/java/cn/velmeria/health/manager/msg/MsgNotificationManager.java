package cn.velmeria.health.manager.msg;

import android.app.NotificationManager;
import android.content.Context;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.ui.msg.view.HangupTipsView;

import java.util.ArrayList;
import java.util.List;

/**
 * The message-notification switches the message screens set: whether a new message may post a
 * system notification, whether it may show in the in-app tips views the tab host registers, and
 * removing the message notification while a conversation is on screen.
 */
public class MsgNotificationManager extends BaseManager {
    private static final int MESSAGE_NOTIFICATION_ID = 0x6d7367;

    /** Whether a new message may post a system notification. */
    public boolean showMessageNotificationEnable = true;
    private boolean shouldShowInnerNotification = true;
    private final List<HangupTipsView> innerMsgActions = new ArrayList<>();
    private HApplication application;

    @Override
    public void onManagerCreate(HApplication application) {
        this.application = application;
    }

    /** Whether a new message may show in the in-app tips while the app is in front. */
    public void setShouldShowInnerNotification(boolean shouldShowInnerNotification) {
        this.shouldShowInnerNotification = shouldShowInnerNotification;
    }

    public void addInnerMsgAction(HangupTipsView action) {
        if (!innerMsgActions.contains(action)) {
            innerMsgActions.add(action);
        }
    }

    public void removeInnerMsgAction(HangupTipsView action) {
        innerMsgActions.remove(action);
    }

    /** Removes the message notification that is showing, if any. */
    public void cancelMessageNotification() {
        notificationManager().cancel(MESSAGE_NOTIFICATION_ID);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
