/*
 * A job that always reports itself active and never cancelled, and returns itself from asJob.
 */
package unnamed;

public final class ImmediateJob extends Job implements Completable {
    @Override
    public final ImmediateJob asJob() {
        return this;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }
}
