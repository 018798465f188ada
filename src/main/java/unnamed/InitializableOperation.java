/*
 * Base for features that set themselves up once. initialize calls the subclass's onInitialize at
 * most once per success and then bumps the tracker's initialized count. The first constructor also
 * counts the component on the tracker.
 */
package unnamed;

public abstract class InitializableOperation extends AbstractFeature {
    public boolean initialized;

    public InitializableOperation(Tracker tracker) {
        super(tracker);
        ((Tracker) this.tracker).componentCount++;
    }

    public abstract boolean onInitialize();

    public final void checkInitialized() {
        if (!this.initialized) {
            Log2.error("Not initialized");
        }
    }

    public final void initialize() {
        if (this.initialized) {
            Log2.error("Can't initialize twice");
            return;
        }
        // A false result counts as success; a true result leaves the flag unset, so initialize can
        // be tried again.
        if (!onInitialize()) {
            ((Tracker) this.tracker).initializedCount.incrementAndGet();
            this.initialized = true;
        }
    }

    // Unlike the other constructor, this one does not count the component.
    public InitializableOperation(Tracker tracker, int i) {
        super(tracker);
    }
}
