package com.solvezo.icalldialer.dialer.async_task_thread_pool;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Unbounded blocking queue defined as being <strong>the size of the number of possible
 * worker threads but no more</strong> to fill the pool progressively and then reusing threads.
 */
public class ScalingQueue <T> extends LinkedBlockingQueue<T> {

    private static final long serialVersionUID = 2868771663367097439L;

    /**
     * Must be set through setThreadPoolExecutor before the first offer, because offer reads its
     * counts. A false offer makes ThreadPoolExecutor add a worker up to the maximum pool size.
     * Past that, the task goes to the rejection handler.
     */
    private ThreadPoolExecutor executor;

    public ScalingQueue() {
        super();
    }

    public ScalingQueue(int capacity) {
        super(capacity);
    }

    /**
     * This method is overriden in order to target both goals:
     * <ul>
     *  <li>no more task initially in queue than the number of threads authorized in core pool</li>
     *  <li>generates more threads than core pool but only up to maximum size</li>
     * </ul>
     */
    @Override
    public boolean offer(T t) {
        // Only queue when an idle thread of the pool can take the task
        return executor.getActiveCount() + super.size() < executor.getPoolSize() &&
                // And allow the work queue to do its job
                super.offer(t);
    }

    public void setThreadPoolExecutor(ThreadPoolExecutor referringExecutor) {
        this.executor = referringExecutor;
    }
}
