/*
 * Handles two broadcasts: an account change stores the user id in AwakenService's static state,
 * and the once-a-minute time tick checks whether the HManager service is running. If it is not,
 * the receiver starts it and resets the shared counter; if it is and the user id is not 120, each
 * tick adds one to the counter, and reaching MAX_COUNT sends a login request broadcast and
 * restarts the count.
 */
package cn.velmeria.health.awaken;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.receiver.LoginRequestBroadcastReceiver;
import cn.velmeria.health.util.log.Loger;

import java.util.List;

public class AwakenBroadcastReceiver extends BroadcastReceiver {


    private final String tag = AwakenBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Loger.log(tag,tag + "->onReceive()->\ufffd\u0575\ufffd\ufffd\u3ca5,action:"+action);

        if (action.equals("cn.velmeria.health.action.account_change")) {
            // 120 is used when the extra is missing; it is also AwakenService's initial id and the
            // value the tick branch treats as no user to count for.
            int userId = intent.getIntExtra("user_id", 120);
            Loger.log(tag,tag + "->onReceive()->\ufffd\u00fb\ufffdid:"+userId);
            AwakenService.setUserId(userId);
        } else if (action.equals(Intent.ACTION_TIME_TICK)) {

            ActivityManager myManager = (ActivityManager) HApplication.getAppApplicationContext().getSystemService(
                    Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> runningService = myManager
                    .getRunningServices(Integer.MAX_VALUE);
            boolean isServiceRunning = false;
            for (int i = 0; i < runningService.size(); i++) {
                if (HManager.class.getName().equals(
                        runningService.get(i).service.getClassName())) {
                    isServiceRunning = true;
                }
            }

            Loger.log(tag,tag + "->onReceive()->isServiceRunning:"+isServiceRunning);

            if (!isServiceRunning) {
                // 如果保活服务没有在运行，这里重新启动它
                context.startService(new Intent(context, HManager.class));

                // Restarting the service resets the count, so the login request timing begins
                // again from zero.
                AwakenService.setCurrentCount(0);
            } else {
                Loger.log(tag,tag + "->onReceive()->\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06a3\ufffd\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u00bd\ufffd\ufffd\ufffd\ufffd,userId:"
                        + AwakenService.getAwakenUserId()+", \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd:"+AwakenService.getCurrentCount());
                // 保活服务在运行
                if (AwakenService.getAwakenUserId() != 120) {
                    AwakenService.setCurrentCount(AwakenService.getCurrentCount() + 1);
                    // With MAX_COUNT 5 and one tick a minute, the request goes out about every
                    // five minutes while the service stays up.
                    if (AwakenService.getCurrentCount() == AwakenService.MAX_COUNT) {
                        // 计数达到上限，发送登录请求广播
                        Intent menuIntent = new Intent(context,
                                LoginRequestBroadcastReceiver.class);
                        // The intent names LoginRequestBroadcastReceiver as its component, so it
                        // goes to that receiver.
                        menuIntent
                                .setAction("com.health.action.action.request_login");
                        context.sendBroadcast(menuIntent);

                        AwakenService.setCurrentCount(0);
                    }
                }
            }
        }
    }
}
