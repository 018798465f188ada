/*
 * A job handle that can be cancelled with a supplied CancellationException.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface Cancellable extends JobHandle {
    public static final DefaultContexts defaultContext = DefaultContexts.INSTANCE;

    void cancel(CancellationException cancellationException);
}
