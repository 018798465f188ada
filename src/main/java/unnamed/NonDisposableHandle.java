/*
 * Shared singleton handle: dispose does nothing, childCancelled declines by returning false, and
 * getParent reports no parent.
 */
package unnamed;

public final class NonDisposableHandle implements Disposable, JobNode
{
    public static final NonDisposableHandle INSTANCE = new NonDisposableHandle();

    @Override
    public final void   dispose()
    {

    }
    @Override
    public final boolean    childCancelled(Throwable throwable)
    {
        return false;
    }

    @Override
    public final ParentJob  getParent()
    {
        return null;
    }
    @Override
    public final String toString() {
        return "NonDisposableHandle";
    }
}
