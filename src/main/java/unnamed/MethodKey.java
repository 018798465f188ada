/*
 * Keys a reflected method by its name and an index, ignoring the declaring class and the parameter
 * types.
 */
package unnamed;

import java.lang.reflect.Method;

public final class MethodKey {
    public final int methodIndex;
    public final Method method;

    public MethodKey(Method method, int i) {
        this.methodIndex = i;
        this.method = method;
        // Made accessible at construction, so reflective calls on it skip Java access checks.
        method.setAccessible(true);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof MethodKey)) {
            return false;
        }
        MethodKey methodKey = (MethodKey) obj;
        return this.methodIndex == methodKey.methodIndex && this.method.getName().equals(methodKey.method.getName());
    }

    public final int hashCode() {
        // E.g. name "run" with index 2 hashes to "run".hashCode() + 62; it uses the same two
        // fields as equals.
        return this.method.getName().hashCode() + (this.methodIndex * 31);
    }
}
