/*
 * A two-argument function whose behaviour is chosen by kind. Kind 0 checks one coroutine context
 * element against a stored context and updates a running count. Any other kind searches a
 * character sequence for the next of a set of captured characters. The captured value must be a
 * DataStore for kind 0 and a char array otherwise, so kind and captured must be chosen together.
 */
package unnamed;

import java.io.Serializable;

public final class CoroutineFlowFunction implements BinaryFunction {
    /**
     * Selects the branch in invoke: 0 runs the context check and every other value runs the
     * character search.
     */
    public final int kind;

    public final Serializable captured;

    public CoroutineFlowFunction(int i, Serializable serializable) {
        this.kind = i;
        this.captured = serializable;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        Object result = null;
        Serializable serializable = this.captured;
        switch (i) {
            case 0:
                DataStore dataStore = (DataStore) serializable;
                int intValue = ((Integer) obj).intValue();
                Element element = (Element) obj2;
                ElementKey key = element.getKey();
                // Looks up the stored element under the same key, so the incoming element can be
                // compared with it.
                Element element2 = dataStore.context.get(key);
                int i2;
                if (key == CoroutineKeys.JOB) {
                    ParentJob parentJob = (ParentJob) element2;
                    ParentJob parentJob2 = (ParentJob) element;
                    // Walks up the parent chain until the collecting job or a non-scoped job is reached.
                    while (true) {
                        if (parentJob2 != null) {
                            // Stops on the collector's job or on the first job that is not a
                            // ScopedContinuation; scoped jobs are skipped by reading their parent
                            // handle with a volatile read.
                            if (parentJob2 == parentJob || !(parentJob2 instanceof ScopedContinuation)) {
                                result = parentJob2;
                                break;
                            } else {
                                JobNode jobNode = (JobNode) UnsafeAccess.UNSAFE.getObjectVolatile(parentJob2, UnsafeOffsets.PARENT_HANDLE);
                                if (jobNode != null) {
                                    parentJob2 = jobNode.getParent();
                                } else {
                                    parentJob2 = null;
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // If the chain ends in null and the stored job is also null, the count stays
                    // the same; a match on a non-null job adds one.
                    if (result == parentJob) {
                        if (parentJob != null) {
                            i2 = intValue + 1;
                        } else {
                            i2 = intValue;
                        }
                    } else {
                        throw new IllegalStateException(("Flow invariant is violated:\n\t\tEmission from another coroutine is detected.\n\t\tChild of " + result + ", expected child of " + parentJob + ".\n\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString());
                    }
                } else {
                    if (element == element2) {
                        i2 = intValue + 1;
                    } else {
                        // Integer.MIN_VALUE marks a mismatched element, and each later match adds
                        // only one, so the count stays far below zero.
                        i2 = Integer.MIN_VALUE;
                    }
                }
                return Integer.valueOf(i2);
            default:
                char[] cArr2 = (char[]) serializable;
                CharSequence charSequence = (CharSequence) obj;
                int intValue2 = ((Integer) obj2).intValue();
                // getClass() throws NullPointerException on a null sequence before the search
                // starts.
                charSequence.getClass();
                int index = StringSearch.indexOfAny(charSequence, cArr2, intValue2, false);
                if (index >= 0) {
                    // A found index is paired with 1; when nothing is found the method returns
                    // null.
                    result = new IndexPair(Integer.valueOf(index), 1);
                }
                return result;
        }
    }
}
