package cn.velmeria.health.manager.drugs;

import android.os.Handler;
import android.os.Looper;

/**
 * The network answers arrive on the request pool; the drug callbacks run on the main thread.
 */
final class MainThread {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private MainThread() {
    }

    static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
