package com.solvezo.icalldialer.dialer.async_task_thread_pool;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Base of a task run on AsyncTaskThreadPool. Only cancellation is kept: cancel sets the flag that
 * isCancelled reports.
 */
public abstract class AsyncTaskEx<Params, Progress, Result> {

    private final AtomicBoolean cancelled = new AtomicBoolean();

    public final boolean isCancelled() {
        return cancelled.get();
    }

    /**
     * Returns false when the task was already cancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        return !cancelled.getAndSet(true);
    }
}
