/*
 * On completion, wakes the recorded owner thread through LockSupport.unpark unless the completing
 * thread is that same thread; resultHolder is stored but not read here.
 */
package unnamed;

import java.util.concurrent.locks.LockSupport;

public final class UnparkingTask extends Task2 {
    public final Thread ownerThread;
    public final ResultHolder resultHolder;

    public UnparkingTask(Dispatcher dispatcher, Thread ownerThread, ResultHolder resultHolder) {
        super(dispatcher, true);

        this.ownerThread = ownerThread;
        this.resultHolder = resultHolder;
    }

    @Override
    public final void onComplete(Object value) {
        Thread current = Thread.currentThread();
        Thread owner = ownerThread;
        // Unparking the current thread would leave it a permit, making its next LockSupport.park
        // return immediately, so that case is skipped.
        if (!WeatherCodes.isSameThread(current, owner)) {
            LockSupport.unpark(owner);
        }
    }
}
