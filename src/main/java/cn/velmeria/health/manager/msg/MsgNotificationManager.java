package cn.velmeria.health.manager.msg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.ui.msg.view.HangupTipsView;

import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * How a new message is announced: while the app is in front, by the in-app tips views (when inner
 * notifications are on); otherwise by one system notification (when message notifications are
 * on). The message screens turn both off while they show the conversation.
 */
public class MsgNotificationManager extends BaseManager {
    private static final int MESSAGE_NOTIFICATION_ID = 0x6d7367;
    private static final String CHANNEL_ID = "msg";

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

    /**
     * Announces a new message; a tap opens the intent. Nothing shows when the way that fits (in
     * front: the tips, behind: the system notification) is turned off.
     */
    public void showMessageNotification(String title, String content, final Intent intent) {
        if (application.isAppOnForeground()) {
            if (!shouldShowInnerNotification) {
                return;
            }
            for (HangupTipsView tipsView : new ArrayList<>(innerMsgActions)) {
                tipsView.show(content, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        v.getContext().startActivity(intent);
                    }
                });
            }
            return;
        }
        if (!showMessageNotificationEnable) {
            return;
        }
        Context context = application;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager notificationManager = notificationManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setContentIntent(pendingIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        notificationManager.notify(MESSAGE_NOTIFICATION_ID, builder.build());
    }

    /** Removes the message notification that is showing, if any. */
    public void cancelMessageNotification() {
        notificationManager().cancel(MESSAGE_NOTIFICATION_ID);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
