/*
 * Runs FinishListener on the given activity after five minutes without a call to onActivity; each
 * onActivity call cancels the pending run and starts the countdown again, and shutdown cancels it
 * and stops the executor.
 */
package cn.velmeria.health.manager;

import android.app.Activity;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes an activity after a period of inactivity.
 */
public final class InactivityTimer {

    private static final int TIMEOUT_SECONDS = 5 * 60;

    private final Activity activity;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
    private ScheduledFuture<?> timeoutTask = null;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    public void onActivity() {
        cancelTimeoutTask();
        // Once shutdown has run, the executor rejects new tasks, so a later onActivity call throws
        // RejectedExecutionException.
        timeoutTask = executor.schedule(new FinishListener(activity), TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    private void cancelTimeoutTask() {
        if (timeoutTask != null) {
            // Passing true interrupts the task if it has already started running.
            timeoutTask.cancel(true);
            timeoutTask = null;
        }
    }

    public void shutdown() {
        cancelTimeoutTask();
        executor.shutdown();
    }

    private static final class DaemonThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            // Daemon threads keep the scheduler thread from holding the process open on its own.
            thread.setDaemon(true);
            return thread;
        }
    }
}
