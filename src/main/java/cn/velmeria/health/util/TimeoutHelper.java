package cn.velmeria.health.util;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches requests by key: a request not cancelled within its time reports to the callback, on
 * the UI thread. Requesting a key again restarts its time.
 */
public class TimeoutHelper<K> {

    public interface OnTimeoutCallback<K> {
        void onTimeout(TimeoutHelper<K> helper, K key);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Map<K, Runnable> pending = new HashMap<>();

    private OnTimeoutCallback<K> callback;

    /** Tells several helpers that share one callback apart. */
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCallback(OnTimeoutCallback<K> callback) {
        this.callback = callback;
    }

    public synchronized void request(final K key, long timeoutMillis) {
        cancel(key);
        Runnable timeout = new Runnable() {
            @Override
            public void run() {
                synchronized (TimeoutHelper.this) {
                    if (pending.get(key) != this) {
                        return;
                    }
                    pending.remove(key);
                }
                if (callback != null) {
                    callback.onTimeout(TimeoutHelper.this, key);
                }
            }
        };
        pending.put(key, timeout);
        handler.postDelayed(timeout, timeoutMillis);
    }

    /** Stops watching the key; true when it was still waiting. */
    public synchronized boolean cancel(K key) {
        Runnable timeout = pending.remove(key);
        if (timeout != null) {
            handler.removeCallbacks(timeout);
            return true;
        }
        return false;
    }
}
