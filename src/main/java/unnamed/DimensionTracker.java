/*
 * Keeps start and end values and maps them onto left and right. setRelative stores both values,
 * marks them relative and copies each one to its physical side unless it is Integer.MIN_VALUE,
 * which leaves that side unchanged.
 */
package unnamed;

public final class DimensionTracker {
    public int start;
    public int end;
    public boolean rtl;
    public boolean relative;
    public int left;
    public int right;
    public int fallbackLeft;
    public int fallbackRight;

    public final void setRelative(int i, int i2) {
        this.start = i;
        this.end = i2;
        this.relative = true;
        // In right-to-left layouts start maps to the right side
        if (this.rtl) {
            // Example: with rtl set, setRelative(10, 20) sets left to 20 and right to 10, while
            // without rtl it sets left to 10 and right to 20.
            if (i2 != Integer.MIN_VALUE) {
                this.left = i2;
            }
            if (i != Integer.MIN_VALUE) {
                this.right = i;
                return;
            }
            return;
        }
        if (i != Integer.MIN_VALUE) {
            this.left = i;
        }
        if (i2 != Integer.MIN_VALUE) {
            this.right = i2;
        }
    }
}
