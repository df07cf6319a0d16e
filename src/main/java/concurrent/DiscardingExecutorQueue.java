/*
 * Keeps at most one task waiting by emptying itself on every offer.
 */
package concurrent;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Work queue holding at most one waiting task: a newly offered task replaces the waiting one, so a
 * single-thread executor runs the running task and then only the latest request.
 */
public class DiscardingExecutorQueue extends LinkedBlockingQueue<Runnable> {

    @Override
    public synchronized boolean offer(Runnable runnable) {
        // Clearing first drops the older waiting task, so the newest offer takes the only slot.
        clear();
        return super.offer(runnable);
    }
}
