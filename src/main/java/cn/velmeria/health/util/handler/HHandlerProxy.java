package cn.velmeria.health.util.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * The application's main-thread handler: runs work on the UI thread, now or later.
 */
public class HHandlerProxy {

    private static Handler mainHandler;

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static boolean isOnUIThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task at once when called on the UI thread, else posts it there. */
    public static void runOnUIThread(Runnable task) {
        if (isOnUIThread()) {
            task.run();
        } else {
            getMainHandler().post(task);
        }
    }

    public static void postDelayed(Runnable task, long delayMillis) {
        getMainHandler().postDelayed(task, delayMillis);
    }
}
