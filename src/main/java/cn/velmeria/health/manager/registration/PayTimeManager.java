package cn.velmeria.health.manager.registration;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The pay countdowns of the order and inquiry screens (the application's instance). Each screen
 * (tag) has one timer counting the seconds since it started; its listeners, added for the whole
 * tag or for one order, hear the count every second on the main thread. A tag's timer runs until
 * the tag is removed.
 */
public class PayTimeManager {

    private static final class Timer {
        int seconds;
        final List<OnPayTimeChangeListener> listeners = new ArrayList<>();
        final Map<String, OnPayTimeChangeListener> orderListeners = new LinkedHashMap<>();
    }

    private final Map<String, Timer> timers = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean ticking;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            ticking = false;
            List<Runnable> calls = new ArrayList<>();
            for (final Timer timer : timers.values()) {
                timer.seconds++;
                final int seconds = timer.seconds;
                List<OnPayTimeChangeListener> all = new ArrayList<>(timer.listeners);
                all.addAll(timer.orderListeners.values());
                for (final OnPayTimeChangeListener listener : all) {
                    calls.add(new Runnable() {
                        @Override
                        public void run() {
                            listener.onPayTimeChange(seconds);
                        }
                    });
                }
            }
            for (Runnable call : calls) {
                call.run();
            }
            schedule();
        }
    };

    private Timer timer(String tag) {
        Timer timer = timers.get(tag);
        if (timer == null) {
            timer = new Timer();
            timers.put(tag, timer);
        }
        schedule();
        return timer;
    }

    private void schedule() {
        if (!ticking && !timers.isEmpty()) {
            ticking = true;
            handler.postDelayed(tick, 1000);
        }
    }

    public void addPayTimeChangeByTag(String tag, OnPayTimeChangeListener listener) {
        timer(tag).listeners.add(listener);
    }

    public void addPayTimeChangeListerByOrderId(String tag, String orderId, OnPayTimeChangeListener listener) {
        timer(tag).orderListeners.put(orderId, listener);
    }

    public void removePayTimeChangeListenerByOrderId(String tag, String orderId) {
        Timer timer = timers.get(tag);
        if (timer != null) {
            timer.orderListeners.remove(orderId);
        }
    }

    /** Stops the tag's timer and drops its listeners. */
    public void removePayTimeByTag(String tag) {
        timers.remove(tag);
        if (timers.isEmpty()) {
            handler.removeCallbacks(tick);
            ticking = false;
        }
    }

    /** The tag's timer starts counting again from 0. */
    public void resetTime(String tag) {
        Timer timer = timers.get(tag);
        if (timer != null) {
            timer.seconds = 0;
        }
    }

    /** Seconds counted by the tag's timer, 0 when it has none. */
    public int getTimeCurrentCountByTag(String tag) {
        Timer timer = timers.get(tag);
        return timer == null ? 0 : timer.seconds;
    }

    /** Seconds as "mm:ss" (e.g. 905 gives "15:05"); negative counts show as "00:00". */
    public String getShowTime(int seconds) {
        int s = Math.max(0, seconds);
        return String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }
}
