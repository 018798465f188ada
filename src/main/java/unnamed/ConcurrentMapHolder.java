/*
 * Exposes one raw-typed ConcurrentHashMap that callers share and mutate directly.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentMapHolder {
    public final ConcurrentHashMap map = new ConcurrentHashMap();
}
