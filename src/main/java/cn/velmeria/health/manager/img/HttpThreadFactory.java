/*
 * Gives each pool thread a numbered name and lowers it to background priority before it runs its
 * task.
 */
package cn.velmeria.health.manager.img;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of HttpThreadPool: named, background priority.
 */
class HttpThreadFactory implements ThreadFactory {
    /**
     * Starts at 1, so threads are named "HttpThread #1", "#2" and so on.
     */
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // This is set inside the new thread because the one-argument setThreadPriority
                // changes the calling thread.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                r.run();
            }
        }, "HttpThread #" + count.getAndIncrement());
        return thread;
    }
}
