/*
 * Keeps the application context from onManagerCreate and uses it to reach the system notification
 * service. refreshNotification therefore works only after onManagerCreate has run.
 */
package cn.velmeria.health.manager.push.notification;

import android.content.Context;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * 推送通知：打开一条通知时，先清掉本应用在通知栏上的通知，再交给界面分发
 */
public class NotificationManager extends BaseManager {

    private Context context;

    @Override
    public void onManagerCreate(HApplication application) {
        context = application;
    }

    /**
     * 刷新通知栏：清除本应用已显示的通知，完成后回调 0
     */
    public void refreshNotification(OnResultListener<Void> listener) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // When there is no service, nothing is cancelled, yet the result below is still 0.
        if (manager != null) {
            manager.cancelAll();
        }
        // The listener is called at once on the caller's thread and must not be null.
        listener.onResult(0, null);
    }
}
