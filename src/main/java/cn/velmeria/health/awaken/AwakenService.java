/*
 * Background service that listens for the minute tick and holds, in static fields, the user id and
 * tick counter that AwakenBroadcastReceiver reads and updates.
 */
package cn.velmeria.health.awaken;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Description：保活服务<br/>
 */
public class AwakenService extends Service {

    // 最大广播计数
    public static final int MAX_COUNT = 5;
    private static int userId = 120;
    // 记录同类的广播的数量的计数器
    private static int currentCount;

    @Override
    public void onCreate() {
        super.onCreate();
        // 注册系统分钟广播
        IntentFilter mMchineIntentFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        BroadcastReceiver mMachineReceiver = new AwakenBroadcastReceiver();
        // Registered in code because Android delivers ACTION_TIME_TICK only to receivers
        // registered at runtime.
        registerReceiver(mMachineReceiver, mMchineIntentFilter);
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * START_STICKY asks the system to recreate the service after it is killed, which runs onCreate
     * and registers the receiver again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        /**重新启动 Service新任务*/
        return Service.START_STICKY;
    }

    public static int getAwakenUserId() {
        return userId;
    }

    public static void setUserId(int userId) {
        AwakenService.userId = userId;
    }

    public static int getCurrentCount() {
        return currentCount;
    }

    public static void setCurrentCount(int currentCount) {
        AwakenService.currentCount = currentCount;
    }

}
