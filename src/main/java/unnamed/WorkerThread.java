/*
 * Thread whose run behaviour depends on the constructor that built it: a thread made from a name
 * alone (kind 0) services TimeoutNode timeouts, one made with a target (kind 1) runs that target
 * at background priority, and one made with a group (kind 2) waits until interrupted.
 */
package unnamed;

import android.os.Process;

import java.util.concurrent.locks.ReentrantLock;

public final class WorkerThread extends Thread {
    public final int kind;

    public WorkerThread(Runnable target, String name) {
        super(target, name);
        this.kind = 1;
    }

    public WorkerThread(String name) {
        super(name);
        this.kind = 0;
    }

    public WorkerThread(ThreadGroup group, String name) {
        super(group, name);
        this.kind = 2;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // An interruption restarts the loop instead of ending the thread.
                while (true) {
                    try {
                        while (true) {
                            // Each pass takes the shared TimeoutNode lock and asks
                            // CryptoUtils.awaitNextSegment for a segment; if it is not the head,
                            // the lock is released before timedOut, so the callback runs without
                            // the lock held, and a null result just starts another pass.
                            ReentrantLock lock = TimeoutNode.lock;
                            lock.lock();

                            TimeoutNode segment;
                            found:
                            {
                                try {
                                    segment = CryptoUtils.awaitNextSegment();
                                    if (segment != TimeoutNode.head) {
                                        break found;
                                    }
                                    // getting the head itself back ends this thread
                                    TimeoutNode.head = null;
                                } finally {
                                    lock.unlock();
                                }
                                return;
                            }

                            if (segment != null) {
                                segment.timedOut();
                            }
                        }
                    } catch (InterruptedException e) {
                    }
                }
            case 1:
                // Priority 10 is Process.THREAD_PRIORITY_BACKGROUND.
                Process.setThreadPriority(10);
                super.run();
                break;
            default:
                // Priority 19 is THREAD_PRIORITY_LOWEST; the thread then waits on itself in a
                // loop, so it stays parked until an interrupt, after which run returns.
                Process.setThreadPriority(19);
                synchronized (this) {
                    try {
                        while (true) {
                            this.wait();
                        }
                    } catch (InterruptedException e) {
                    }
                }
        }
    }
}
