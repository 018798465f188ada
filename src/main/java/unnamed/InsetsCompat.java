/*
 * Immutable set of four integer edge insets that can be combined edge by edge with max or min,
 * compared by value, and converted to and from the platform Insets class. The factory of returns
 * the shared ZERO instance for all-zero input, and max, min and fromPlatform all build their
 * results through it.
 */
package unnamed;

import android.graphics.Insets;

public final class InsetsCompat {

    /**
     * Shared instance that of returns for every all-zero input; the public constructor still
     * creates separate zero values, so compare with equals, not identity.
     */
    public static final InsetsCompat ZERO = new InsetsCompat(0, 0, 0, 0);
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public InsetsCompat(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Takes the larger value on each edge, e.g. (1,5,0,2) and (3,2,0,0) give (3,5,0,2); min on the
     * same pair gives (1,2,0,0).
     */
    public static InsetsCompat max(InsetsCompat a, InsetsCompat b) {
        return of(
                Math.max(a.left, b.left),
                Math.max(a.top, b.top),
                Math.max(a.right, b.right),
                Math.max(a.bottom, b.bottom));
    }

    public static InsetsCompat min(InsetsCompat a, InsetsCompat b) {
        return of(
                Math.min(a.left, b.left),
                Math.min(a.top, b.top),
                Math.min(a.right, b.right),
                Math.min(a.bottom, b.bottom));
    }

    public static InsetsCompat of(int left, int top, int right, int bottom) {
        if (left == 0 && top == 0 && right == 0 && bottom == 0) {
            return ZERO;
        }
        return new InsetsCompat(left, top, right, bottom);
    }

    public static InsetsCompat fromPlatform(Insets insets) {
        return of(
                zq.a(insets),
                zq.d(insets),
                zq.f(insets),
                zq.g(insets));
    }

    public final Insets toPlatform() {
        return x7.j(left, top, right, bottom);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        InsetsCompat that = (InsetsCompat) o;
        return bottom == that.bottom
                && left == that.left
                && right == that.right
                && top == that.top;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equals compares, using the usual 31 multiplier, so
        // equal values always hash alike.
        int result = left;
        result = 31 * result + top;
        result = 31 * result + right;
        result = 31 * result + bottom;
        return result;
    }

    @Override
    public String toString() {
        return "Insets{"
                + "left=" + left
                + ", top=" + top
                + ", right=" + right
                + ", bottom=" + bottom
                + '}';
    }
}
