/*
 * Provides one shared fixed pool of four worker threads built with HttpThreadFactory and created
 * lazily on first use; submit queues a runnable and discards the returned Future.
 */
package cn.velmeria.health.manager.img;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpThreadPool {
    private static final int THREAD_COUNT = 4;

    private static ExecutorService executorService;

    public static void submit(Runnable runnable) {
        getExecutorService().submit(runnable);
    }

    /**
     * 获取线程池实例对象
     */
    public static ExecutorService getExecutorService() {
        // The check is repeated inside the lock so two first callers cannot each create a pool.
        if (executorService == null) {
            synchronized (HttpThreadPool.class) {
                if (executorService == null) {
                    // 创建线程池对象
                    executorService = Executors.newFixedThreadPool(THREAD_COUNT, new HttpThreadFactory());
                }
            }
        }
        return executorService;
    }
}
