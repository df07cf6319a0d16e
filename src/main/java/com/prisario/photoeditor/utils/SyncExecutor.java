/*
 * Creates one shared single-thread pool on first use, using double-checked locking on the
 * BackgroundExecutor class object. Its threads are named from "l-sync", and work waits in a
 * DiscardingExecutorQueue. Tasks submitted here therefore run one at a time, in the order that
 * queue gives them.
 */
package com.prisario.photoeditor.utils;

import com.prisario.photoeditor.utils.BackgroundExecutor;
import concurrent.DiscardingExecutorQueue;
import concurrent.NamedThreadFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SyncExecutor extends BackgroundExecutor {

    private static ThreadPoolExecutor executor;

    public static Executor getSyncExecutor() {
        if (executor == null) {
            synchronized (BackgroundExecutor.class) {
                if (executor == null) {
                    // With one core thread and one maximum thread, tasks never run in parallel.
                    // The one-minute keep-alive applies only to threads beyond the core count.
                    executor = new ThreadPoolExecutor(1, 1,
                            1L, TimeUnit.MINUTES,
                            new DiscardingExecutorQueue(),
                            new NamedThreadFactory("l-sync"));
                }
            }
        }
        return executor;
    }
}
