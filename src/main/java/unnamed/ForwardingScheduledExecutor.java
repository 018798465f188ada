/*
 * Wraps a ScheduledExecutorService. Each scheduled task is first wrapped in a CallableTask or
 * RunnableAdapter, handed to the delegate, and returned as a ForwardingScheduledFuture that pairs
 * the wrapper with the delegate's future. The same service is also passed to the
 * ForwardingExecutorBase superclass, which is what shutdown and awaitTermination in close act on.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ForwardingScheduledExecutor extends ForwardingExecutorBase implements ScheduledExecutorService {
    public final ScheduledExecutorService delegate;

    public ForwardingScheduledExecutor(ScheduledExecutorService scheduledExecutorService) {
        super(scheduledExecutorService);
        this.delegate = scheduledExecutorService;
    }

    /**
     * Blocks until terminated, waiting in one-day slices. The first interrupt escalates to
     * shutdownNow and later ones are absorbed, but the loop keeps waiting. The thread's interrupt
     * flag is restored at the end so callers still see it.
     */
    @Override
    public final void close() {
        if (this != ForkJoinPool.commonPool()) {
            boolean terminated = isTerminated();
            if (!terminated) {
                shutdown();
                boolean interrupted = false;
                while (!terminated) {
                    try {
                        terminated = awaitTermination(1L, TimeUnit.DAYS);
                    } catch (InterruptedException e) {
                        if (!interrupted) {
                            shutdownNow();
                            interrupted = true;
                        }
                    }
                }
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    @Override
    public final ScheduledFuture schedule(Callable callable, long delay, TimeUnit timeUnit) {
        CallableTask callableTask = new CallableTask(callable);
        ScheduledFuture future = this.delegate.schedule(callableTask, delay, timeUnit);
        return new ForwardingScheduledFuture(callableTask, future);
    }

    @Override
    public final ScheduledFuture scheduleAtFixedRate(Runnable runnable, long initialDelay, long period, TimeUnit timeUnit) {
        RunnableAdapter runnableAdapter = new RunnableAdapter(runnable);
        ScheduledFuture future = this.delegate.scheduleAtFixedRate(runnableAdapter, initialDelay, period, timeUnit);
        return new ForwardingScheduledFuture(runnableAdapter, future);
    }

    @Override
    public final ScheduledFuture scheduleWithFixedDelay(Runnable runnable, long initialDelay, long delay, TimeUnit timeUnit) {
        RunnableAdapter runnableAdapter = new RunnableAdapter(runnable);
        ScheduledFuture future = this.delegate.scheduleWithFixedDelay(runnableAdapter, initialDelay, delay, timeUnit);
        return new ForwardingScheduledFuture(runnableAdapter, future);
    }

    @Override
    public final ScheduledFuture schedule(Runnable runnable, long delay, TimeUnit timeUnit) {
        CallableTask callableTask = new CallableTask(Executors.callable(runnable, null));
        ScheduledFuture future = this.delegate.schedule(callableTask, delay, timeUnit);
        return new ForwardingScheduledFuture(callableTask, future);
    }
}
