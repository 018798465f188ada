package unnamed;

import java.util.List;
import java.util.RandomAccess;

/**
 * Adds the RandomAccess marker; all behavior comes from no0.
 */
public final class lo0 extends no0 implements RandomAccess {
    public lo0(List list) {
        super(list);
    }
}
