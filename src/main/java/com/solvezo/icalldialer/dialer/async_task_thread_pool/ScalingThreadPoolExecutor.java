/*
 * Thread pool that counts tasks currently running itself, adding one in beforeExecute and taking
 * one away in afterExecute, and returns that count from getActiveCount. ScalingQueue's offer
 * compares that count with the pool size to decide whether to queue a task.
 */
package com.solvezo.icalldialer.dialer.async_task_thread_pool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

class ScalingThreadPoolExecutor extends ThreadPoolExecutor {

    private final AtomicInteger activeCount;

    public ScalingThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);

        activeCount = new AtomicInteger();
    }

    @Override
    public void beforeExecute(Thread t, Runnable r) {
        activeCount.incrementAndGet();
    }

    @Override
    public void afterExecute(Runnable r, Throwable t) {
        activeCount.decrementAndGet();
    }

    /**
     * Reports the exact counter instead of the base class's approximate figure.
     */
    @Override
    public int getActiveCount() {
        return activeCount.get();
    }
}
