/*
 * Turns a measurement reminder broadcast into either a reminder screen or a status-bar
 * notification, but only for the user whose id matches the stored current user. In the foreground
 * it starts MeasureWarnUI directly. Otherwise it builds launchIntent, and its target depends on
 * the stored IS_MAIN_DESTORY flag. When that flag is false it asks DeviceManager for the user's
 * bound devices, handing this receiver to the callback; when true it posts a notification at once.
 * launchIntent is instance state that showMeasureWarn must set before showNotification reads it.
 */
package cn.velmeria.health.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.home.devicemeasure.DeviceMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.MeasureWarnUI;

import java.util.List;

@SuppressWarnings("deprecation")
public class MeasureWarnReceiver extends BroadcastReceiver {
    /**
     * Set by showMeasureWarn and wrapped into the notification's PendingIntent; null until
     * showMeasureWarn has run on this instance.
     */
    Intent launchIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        // When no current user id is stored, the -1 default matches only if getUid also returns
        // -1.
        if (PesLoginManager.getInstance().getUid() == HealthPreferences.getIntValue(HealthPreferences.CURRENT_USER_ID, -1)) {
            // Each missing extra reads as -1, which no notification case below handles.
            int recordType = intent.getIntExtra("recordType", -1);
            int deviceType = intent.getIntExtra("deviceType", -1);
            int state = intent.getIntExtra("state", -1);
            if (isAppInForeground(context)) {
                Intent measureWarnIntent = new Intent(context, MeasureWarnUI.class);
                measureWarnIntent.putExtra("recordType", recordType);
                measureWarnIntent.putExtra("state", state);
                measureWarnIntent.putExtra("deviceType", deviceType);
                // Needed because the activity is started from a receiver context rather than from
                // an Activity.
                measureWarnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(measureWarnIntent);
            } else {
                showMeasureWarn(context, recordType, state, deviceType);
            }
        }
    }

    private boolean isAppInForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(1);
        // An empty task list counts as foreground, so the reminder screen is started rather than a
        // notification.
        return taskInfoList.isEmpty() || taskInfoList.get(0).topActivity.getPackageName().equals(context.getPackageName());
    }

    /**
     * The state extra is not copied into launchIntent, so the launched screen sees only
     * recordType, deviceType and the notice flag.
     */
    private void showMeasureWarn(Context context, int recordType, int state, int deviceType) {
        launchIntent = new Intent();
        launchIntent.putExtra("isNoticeLaunch", true);
        launchIntent.putExtra("recordType", recordType);
        launchIntent.putExtra("deviceType", deviceType);
        // An unset flag reads as false and takes the DeviceMeasureUI path.
        if (!HealthPreferences.getBooleanValue(HealthPreferences.IS_MAIN_DESTORY, false)) {
            launchIntent.setClass(context, DeviceMeasureUI.class);
            loadBoundDevices(context, recordType, state, deviceType);
        } else {
            launchIntent.setClass(context, AppStartUI.class);
            showNotification(context, recordType, state, deviceType);
        }
    }

    @SuppressWarnings("deprecation")
    final void showNotification(Context context, int recordType, int state, int deviceType) {
        NotificationManager mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification mNotification = new Notification(R.drawable.ic_launcher, context.getString(R.string.again_measure_warn), System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // Each case gets its own request code and notification id: type 1 uses 0, type 3 uses 3,
        // type 5 uses 1 for state 1 and 2 for state 2. For example, type 5 with state 2 builds
        // request code 2 and posts id 2 with the after-meal text. Equal ids replace an earlier
        // notification of the same kind, and FLAG_UPDATE_CURRENT refreshes the extras of a
        // matching PendingIntent. Other types, or type 5 with another state, post nothing.
        switch (recordType) {
            case 1: // blood pressure
                PendingIntent bpPend = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                LatestEventInfo.set(mNotification, context, context.getString(R.string.app_name),
                        context.getString(R.string.again_measure_bloodprssure_notice_content), bpPend);

                mManager.notify(0, mNotification);
                break;
            case 3: // weight
                PendingIntent weightPend = PendingIntent.getActivity(context, 3, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                LatestEventInfo.set(mNotification, context, context.getString(R.string.app_name),
                        context.getString(R.string.again_measure_weight_tip_notice_content), weightPend);

                mManager.notify(3, mNotification);
                break;
            case 5: // blood sugar
                if (state == 1) {
                    PendingIntent preBgPend = PendingIntent.getActivity(context, 1, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    LatestEventInfo.set(mNotification, context, context.getString(R.string.app_name),
                            context.getString(R.string.again_measure_bloodsugar_pre_notice_content), preBgPend);

                    mManager.notify(1, mNotification);
                } else if (state == 2) {
                    PendingIntent afterBgPend = PendingIntent.getActivity(context, 2, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    LatestEventInfo.set(mNotification, context, context.getString(R.string.app_name),
                            context.getString(R.string.again_measure_bloodsugar_after_notice_content), afterBgPend);

                    mManager.notify(2, mNotification);
                }
                break;
        }
    }

    /**
     * Reads the bound devices for the current uid and passes this receiver plus the reminder
     * values to BindDevicesCallback, which receives the lookup result.
     */
    private void loadBoundDevices(Context context, int recordType, int state, int deviceType) {
        DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(),
                new BindDevicesCallback(this, deviceType, context, recordType, state));
    }
}
