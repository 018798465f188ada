/*
 * Looks up a java.util.logging.Logger by name on first request and caches it in a volatile field,
 * using double-checked locking on a per-instance lock. The name is either given directly or taken
 * from a class name. With the class constructor, mode 2 makes the lock a LockObject and any other
 * mode makes a plain Object.
 */
package unnamed;

import java.util.logging.Logger;

public final class LazyLogger {
    public volatile Object logger;
    public final Object lock;
    public final String loggerName;

    public LazyLogger(String name, final LoggerRegistry registry, final LogSink sink, LogOptions options) {
        this.loggerName = name;
        this.lock = new Object();
    }

    public LazyLogger(int i, Class<?> clsImplementingClass) {
        switch (i) {
            case 2:
                this.lock = new LockObject();
                this.loggerName = clsImplementingClass.getName();
                break;
            default:
                this.lock = new Object();
                this.loggerName = clsImplementingClass.getName();
                break;
        }
    }

    public Logger getLogger() {
        // Lock-free fast path; the volatile read sees a fully published logger once one has been
        // stored.
        Logger logger = (Logger) this.logger;
        if (logger != null) {
            return logger;
        }
        synchronized (this.lock) {
            // Checked again under the lock, because another thread may have stored a logger since
            // the first read.
            Logger current = (Logger) this.logger;
            if (current != null) {
                return current;
            }
            Logger created = Logger.getLogger(this.loggerName);
            this.logger = created;
            return created;
        }
    }

    public Logger getLoggerWithLockObject() {
        Logger logger = (Logger) this.logger;
        if (logger != null) {
            return logger;
        }
        // The cast needs an instance built with mode 2; with any other lock it throws
        // ClassCastException.
        synchronized ((LockObject) this.lock) {
            Logger current = (Logger) this.logger;
            if (current != null) {
                return current;
            }
            Logger created = Logger.getLogger(this.loggerName);
            this.logger = created;
            return created;
        }
    }
}
