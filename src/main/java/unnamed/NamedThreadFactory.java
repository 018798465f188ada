/*
 * Creates named threads in one of two modes fixed by the constructor. The no-argument form makes
 * plain threads named arch_disk_io_ with its own counter starting at 0. The AtomicLong form uses
 * the caller's counter and wraps each runnable before handing it to the default factory.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory implements ThreadFactory
{
    public final Number        counter;
    public final int kind;
    public NamedThreadFactory() {
        this.kind = 0;
        this.counter = new AtomicInteger(0);
    }
    public NamedThreadFactory(AtomicLong counter)
    {
        this.kind = 1;
        this.counter = counter;
    }

    @Override
    public final Thread newThread(Runnable runnable)
    {
        if (this.kind == 0) {
            Thread thread = new Thread(runnable);
            thread.setName("arch_disk_io_" + ((AtomicInteger)counter).getAndIncrement());
            return thread;
        }
        Thread thread = Executors.defaultThreadFactory().newThread(new RunnableWrapper(runnable, 0));
        // No separator precedes the number, so counter 5 yields a name ending in executor5.
        thread.setName("awaitEvenIfOnMainThread task continuation executor"
            + ((AtomicLong)counter).getAndIncrement());
        return thread;
    }
}
