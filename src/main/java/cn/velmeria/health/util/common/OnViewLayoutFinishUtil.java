package cn.velmeria.health.util.common;

import android.os.Handler;
import android.os.Looper;

import cn.velmeria.health.entity.Flag;

/**
 * Runs work once a view was laid out: the view raises its flag in its layout, and the callback
 * runs on the UI thread as soon as the flag is up (at once when it already is).
 */
public class OnViewLayoutFinishUtil {

    /** Told that the view it waited for has its size. */
    public interface OnLayoutFinishCallback {
        void onLayoutFinish();
    }

    /** How often the flag is looked at while it is down. */
    private static final long CHECK_INTERVAL_MS = 20;

    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void onLayouted(final Flag layoutFlag, final OnLayoutFinishCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (layoutFlag.getFlag()) {
                    callback.onLayoutFinish();
                } else {
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        });
    }
}
