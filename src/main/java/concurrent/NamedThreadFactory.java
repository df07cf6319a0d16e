/*
 * Builds threads named after the given name plus a running number.
 */
package concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names an executor's threads after it ("l-io-1", "l-io-2", ...), so they can be told apart.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final String name;
    private final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable r) {
        // The counter starts at zero and is incremented before use, so the first thread ends in 1.
        // Because the counter is atomic, threads made at the same time never share a number.
        return new Thread(r, name + "-" + count.incrementAndGet());
    }
}
