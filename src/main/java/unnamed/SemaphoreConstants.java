/*
 * Holds two integer settings, each obtained from systemProp with a kotlinx.coroutines semaphore
 * property name, and four separate Symbol markers named PERMIT, TAKEN, BROKEN and CANCELLED.
 */
package unnamed;

public abstract class SemaphoreConstants {
    public static final int MAX_SPIN_CYCLES = MoonTimeCalculator.systemProp(100, 12, "kotlinx.coroutines.semaphore.maxSpinCycles");
    public static final Symbol PERMIT = new Symbol("PERMIT", 7);
    public static final Symbol TAKEN = new Symbol("TAKEN", 7);
    public static final Symbol BROKEN = new Symbol("BROKEN", 7);
    public static final Symbol CANCELLED = new Symbol("CANCELLED", 7);
    public static final int SEGMENT_SIZE = MoonTimeCalculator.systemProp(16, 12, "kotlinx.coroutines.semaphore.segmentSize");
}
