/*
 * Completes a TaskCompletionSource when an operation reports back through onComplete. A non-null
 * exception fails the task at once. Otherwise the stored ReportWithSessionId becomes the result.
 * When awaitFlag is set, a TimedRunnable is first started on a new thread and given up to two
 * seconds to count the latch down before the result is set.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

public final class DelayedTaskCompleter implements OnCompleteCallback {

    public final SessionWorker worker;
    public final TaskCompletionSource completionSource;
    public final boolean awaitFlag;
    public final ReportWithSessionId result;

    public DelayedTaskCompleter(SessionWorker worker, TaskCompletionSource completionSource, boolean awaitFlag, ReportWithSessionId result) {
        this.worker = worker;
        this.completionSource = completionSource;
        this.awaitFlag = awaitFlag;
        this.result = result;
    }

    @Override
    public final void onComplete(Exception exception) {
        ExecutorService executorService;
        boolean interrupted = false;
        // trySetException and trySetResult leave a source that is already complete unchanged
        // instead of throwing.
        if (exception != null) {
            this.completionSource.trySetException(exception);
            return;
        }

        if (awaitFlag) {
            CountDownLatch latch = new CountDownLatch(1);
            // TimedRunnable gets 15, the worker and the latch; the wait below ends early only once
            // the latch reaches zero.
            TimedRunnable runnable = new TimedRunnable(15, this.worker, latch);
            Thread thread = new Thread(runnable);
            thread.start();
            executorService = ThreadPools.executor;
            try {
                // Wait up to two seconds for the worker, keeping the interrupt status
                long remaining = TimeUnit.SECONDS.toNanos(2);
                long deadline = System.nanoTime() + remaining;
                // An interrupt does not end the wait: the loop recomputes the time left to the
                // fixed deadline and waits again, so the total stays near two seconds; a timeout
                // simply breaks out.
                while (true) {
                    try {
                        latch.await(remaining, TimeUnit.NANOSECONDS);
                        break;
                    } catch (InterruptedException interruptedException) {
                        interrupted = true;
                        remaining = deadline - System.nanoTime();
                    }
                }
                // The interrupt status is restored only after waiting, so code further up still
                // sees it.
                if (interrupted) {
                    Thread currentThread = Thread.currentThread();
                    currentThread.interrupt();
                }
                // A timeout and a countdown are treated alike, and the report is set as the result
                // either way.
                TaskCompletionSource completor2 = this.completionSource;
                ReportWithSessionId report = this.result;
                completor2.trySetResult(report);
                return;
            } catch (Throwable throwable) {
                if (interrupted) {
                    Thread interruptedCurrentThread = Thread.currentThread();
                    interruptedCurrentThread.interrupt();
                }
                throw throwable;
            }
        }
        // Without awaitFlag the result is set immediately, with no wait.
        TaskCompletionSource completor = this.completionSource;
        ReportWithSessionId report = this.result;
        completor.trySetResult(report);
    }
}
