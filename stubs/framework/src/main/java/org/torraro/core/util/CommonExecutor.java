package org.torraro.core.util;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the framework's executor factory: a pool that starts new threads up to its maximum before it
 * queues a task.
 */
public final class CommonExecutor {

    private CommonExecutor() {
    }

    public static ThreadPoolExecutor buildThreadFirstExecutor(String name) {
        int cores = Runtime.getRuntime().availableProcessors();
        AtomicInteger counter = new AtomicInteger();
        ThreadFactory threadFactory = runnable -> {
            Thread thread = new Thread(runnable, name + "-" + counter.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
        ThreadFirstQueue queue = new ThreadFirstQueue(10000);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores * 8, 60, TimeUnit.SECONDS, queue, threadFactory,
                (task, pool) -> {
                    if (!queue.offerDirectly(task)) {
                        throw new java.util.concurrent.RejectedExecutionException(name + " is full");
                    }
                });
        queue.executor = executor;
        return executor;
    }

    private static final class ThreadFirstQueue extends LinkedBlockingQueue<Runnable> {

        private static final long serialVersionUID = 1L;

        private transient ThreadPoolExecutor executor;

        ThreadFirstQueue(int capacity) {
            super(capacity);
        }

        @Override
        public boolean offer(Runnable runnable) {
            // refused while the pool may still grow, so the executor starts a thread instead
            return executor.getPoolSize() >= executor.getMaximumPoolSize() && super.offer(runnable);
        }

        boolean offerDirectly(Runnable runnable) {
            return super.offer(runnable);
        }
    }
}
