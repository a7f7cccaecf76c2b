package com.solvezo.icalldialer.dialer.async_task_thread_pool;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A pool that grows from minThreads up to maxThreads before it queues anything: ScalingQueue
 * refuses a task while no idle thread can take it, so the executor adds a worker, and once the
 * maximum is reached the rejection handler puts the task in the queue after all.
 */
public class AsyncTaskThreadPool {

    private final ThreadPoolExecutor threadPoolExecutor;

    public AsyncTaskThreadPool(int minThreads, int maxThreads, int keepAliveSeconds) {
        ScalingQueue<Runnable> queue = new ScalingQueue<>();
        AtomicInteger threadCount = new AtomicInteger(1);
        ThreadFactory threadFactory = runnable -> new Thread(runnable, "AsyncTaskThreadPool #" + threadCount.getAndIncrement());
        threadPoolExecutor = new ScalingThreadPoolExecutor(minThreads, maxThreads, keepAliveSeconds, TimeUnit.SECONDS, queue, threadFactory);
        // put, not offer: ScalingQueue.offer would refuse the task again.
        threadPoolExecutor.setRejectedExecutionHandler((runnable, executor) -> {
            try {
                executor.getQueue().put(runnable);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        queue.setThreadPoolExecutor(threadPoolExecutor);
    }
}
