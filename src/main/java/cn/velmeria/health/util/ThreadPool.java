/*
 * Core and maximum sizes match, so with the unbounded queue extra tasks wait rather than add
 * threads.
 */
package cn.velmeria.health.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 固定大小的线程池：最多 poolSize 个线程，空闲 keepAliveTime 后线程退出，任务在无界队列中排队
 */
public class ThreadPool extends ThreadPoolExecutor {

    public ThreadPool(long keepAliveTime, TimeUnit unit, int poolSize) {
        super(poolSize, poolSize, keepAliveTime, unit, new LinkedBlockingQueue<Runnable>());
        // Throws IllegalArgumentException when keepAliveTime is not above zero.
        allowCoreThreadTimeOut(true);
    }
}
