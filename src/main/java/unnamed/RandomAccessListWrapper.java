/*
 * Wraps a list through no0 and marks the wrapper as RandomAccess.
 */
package unnamed;

import java.util.List;
import java.util.RandomAccess;

public final class RandomAccessListWrapper extends no0 implements RandomAccess {
    public RandomAccessListWrapper(List list) {
        super(list);
    }
}
