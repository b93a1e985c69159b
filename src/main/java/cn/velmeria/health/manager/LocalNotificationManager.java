/*
 * Posts and clears the app's status-bar notifications, using one fixed id per kind of notice: new
 * data, device taken, doctor reply and video wait. Each play method builds an intent to the screen
 * that handles the notice, wraps it in a PendingIntent and builds a notification with the same
 * sound, green light and vibration settings. It then cancels that kind's id and posts under it, so
 * a new notice of one kind replaces the earlier one. All methods share one NotificationManager,
 * which is looked up from the application on first use and kept in a static field.
 */
package cn.velmeria.health.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.ui.home.devicemeasure.DeviceTakenUI;
import cn.velmeria.health.ui.DoctorReplyTipUI;
import cn.velmeria.health.ui.home.devicemeasure.NewDataUI;

/**
 * @ClassName: LocalNotificationManager
 * @Description: 状态栏通知
 */
public class LocalNotificationManager {

    /**
     * Stays null until the first getNotificationManager call and is then reused by every method.
     */
    private static NotificationManager notificationManager = null;
    /**
     * 新数据通知ID
     */
    private static final int newDataNoticeId = 1;

    /**
     * 设备被占用的通知ID
     */
    private static final int deviceTakenNoticeId = 2;

    /**
     * 医生回复提醒
     */
    private static final int doctorReplyNoticeId = 3;

    /**
     * 视频等待消息通知ID
     */
    private static final int videoNoticeId = 4;

    /**
     * Uses the application context rather than a caller's context, so the manager it caches is not
     * tied to any one activity.
     */
    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) HApplication
                    .getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * 取消所有通知
     */
    public static void cancelAll() {
        // Clears every notification this app has posted, not only the four ids declared here.
        getNotificationManager().cancelAll();
    }

    /**
     * 取消新数据通知
     */
    public static void cancelNewDataNotice() {
        getNotificationManager().cancel(newDataNoticeId);
    }

    /**
     * 取消设备被占用通知
     */
    public static void cancelDeviceTakenNotice() {
        getNotificationManager().cancel(deviceTakenNoticeId);
    }

    /**
     * 取消医生回复通知
     */
    public static void cancelDoctorReplyNotice() {
        getNotificationManager().cancel(doctorReplyNoticeId);
    }

    /**
     * 新数据提示
     */
    public static void playNewDataNotification(Context context, String title, String content) {
        Intent intent = new Intent();
        intent.setClass(context, NewDataUI.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The activity is started from outside any activity stack, so NEW_TASK is required;
        // CLEAR_TOP reuses an existing NewDataUI and finishes the screens above it.
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent that matches this one.
        PendingIntent dataIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setContentTitle(title);
        // The light blinks green, on for 1000 ms and off for 1000 ms; DEFAULT_SOUND takes only the
        // sound from the system defaults, since light and vibration are set explicitly.
        builder.setLights(Color.GREEN, 1000, 1000);
        builder.setContentIntent(dataIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        // The first value is a delay and the rest alternate between vibrating and pausing: wait
        // 500 ms, vibrate 500, pause 500, vibrate 500.
        long[] pattern = { 500, 500, 500, 500 };
        builder.setVibrate(pattern);
        Notification notification = null;
        notification = builder.build();
        // Removes any new-data notice still showing before the fresh one is posted under the same
        // id.
        getNotificationManager().cancel(newDataNoticeId);
        getNotificationManager().notify(newDataNoticeId, notification);
    }

    /**
     * 设备被占用(未归还)提示
     */
    public static void playDeviceTakenNotification(BindDeviceInfo bindDeviceInfo, String deviceSn, int takenUserId) {
        // Needs no caller context because it uses the application context, which is why NEW_TASK
        // is set on the intent below.
        Context context = HApplication.getInstance();
        String title = context.getString(R.string.app_name);
        // bindDeviceInfo must not be null, because its device name is put into the message text.
        String content = context.getString(R.string.measure_device_token_notify_title, bindDeviceInfo.getDeviceName());

        Intent intent = new Intent(context, DeviceTakenUI.class);
        Bundle bundle = new Bundle();
        // The device info is passed with putSerializable, so the object travels inside the intent
        // along with the serial number and the user id under these literal keys.
        bundle.putSerializable("cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_device_info", bindDeviceInfo);
        bundle.putString("cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_device_sn", deviceSn);
        bundle.putInt("cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_taken_userid", takenUserId);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The request code is 0 here as in the other methods, but PendingIntents for different
        // target activities do not match. FLAG_CANCEL_CURRENT makes sure a second notice carries
        // its own extras and not those of an earlier, still-pending intent.
        PendingIntent goIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setLights(Color.GREEN, 1000, 1000);
        builder.setContentIntent(goIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        long[] pattern = { 500, 500, 500, 500 };
        builder.setVibrate(pattern);
        Notification notification = null;
        notification = builder.build();
        getNotificationManager().cancel(deviceTakenNoticeId);
        getNotificationManager().notify(deviceTakenNoticeId, notification);
    }

    /**
     * 播放医生回复提醒通知
     */
    public static void playDoctorReplyNotice(String doctorName) {
        Context context = HApplication.getInstance();
        String title = context.getString(R.string.app_name);
        // The message text is fixed; the doctor's name reaches DoctorReplyTipUI only as an intent
        // extra.
        String content = context.getString(R.string.ask_doctor_local_notification_title);

        Intent intent = new Intent(context, DoctorReplyTipUI.class);
        intent.putExtra("cn.velmeria.health.ui.extra_key_doctor_name", doctorName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent goIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setLights(Color.GREEN, 1000, 1000);
        builder.setContentIntent(goIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        long[] pattern = { 500, 500, 500, 500 };
        builder.setVibrate(pattern);
        Notification notification = null;
        notification = builder.build();
        getNotificationManager().cancel(doctorReplyNoticeId);
        getNotificationManager().notify(doctorReplyNoticeId, notification);
    }

    /**
     * The context must be a BaseActivity, or the casts below throw ClassCastException.
     */
    public static void playVideoNotification(Context context, String title, String content) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Rebuilds the full class name of the calling activity from the package and the class name
        // relative to it. For example, package a.b with activity a.b.ui.X gives local name ui.X
        // and component a.b.ui.X.
        intent.setComponent(new ComponentName(((BaseActivity) context).getPackageName(),
                ((BaseActivity) context).getPackageName() + "." + ((BaseActivity) context).getLocalClassName()));

        // Together with ACTION_MAIN and CATEGORY_LAUNCHER, this matches the launcher's own intent,
        // so tapping brings the app's existing task forward.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PendingIntent waitVideoIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_app_notification);
        builder.setContentText(content);
        builder.setTicker(content);
        builder.setContentTitle(title);
        builder.setLights(Color.GREEN, 1000, 1000);
        builder.setContentIntent(waitVideoIntent);
        builder.setDefaults(Notification.DEFAULT_SOUND);
        long[] pattern = { 500, 500, 500, 500 };
        builder.setVibrate(pattern);
        Notification notification = null;
        notification = builder.build();
        getNotificationManager().cancel(videoNoticeId);
        getNotificationManager().notify(videoNoticeId, notification);
    }

    /**
     * Removes only the video-wait notice and leaves the other ids in place.
     */
    public static void cancelVideoNotiCation() {
        getNotificationManager().cancel(videoNoticeId);
    }
}
