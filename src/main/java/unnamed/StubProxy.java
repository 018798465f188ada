/*
 * setProgress makes the wrapped message writable before setting progress on it as a
 * ProgressRecord.
 */
package unnamed;

public final class StubProxy extends ComponentCore
{

    public StubProxy(GeneratedMessageLite m)
    {
        super(m);
    }

    public final void   setProgress(int progress)
    {
        this.ensureWritable();
        ((ProgressRecord)this.message).setProgress(progress);
    }
}
