/*
 * All tasks share one thread pool. execute hands runOnBackground a fresh empty result on a pool
 * thread, then posts that same result object to the main looper, where runOnUIThread reads it.
 */
package cn.velmeria.health.manager.health39.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs runOnBackground on a worker thread, then hands its result to runOnUIThread on the main
 * thread.
 */
public abstract class HAsyncTask<T> {

    /**
     * A cached pool makes threads as needed and reuses idle ones, so concurrent tasks don't queue
     * behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public abstract HAsyncTaskExecuteResult<T> runOnBackground(HAsyncTaskExecuteResult<T> taskResult);

    public abstract void runOnUIThread(HAsyncTaskExecuteResult<T> taskExecuteResult);

    public void execute() {
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If runOnBackground throws, the worker's run ends before the post, and
                // runOnUIThread is never called.
                final HAsyncTaskExecuteResult<T> result = runOnBackground(new HAsyncTaskExecuteResult<T>());
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        runOnUIThread(result);
                    }
                });
            }
        });
    }
}
