/*
 * Resumes a suspended call: invokeSuspend stores the incoming result, sets the sign bit of label,
 * then calls owner.execute again with null and this wrapper.
 */
package unnamed;

public final class ContinuationWrapper extends BaseContinuation {
    public v80 savedOwner;
    public Object result;
    public int label;
    public Object savedValue;
    public final v80 owner;

    public ContinuationWrapper(v80 owner, Continuation2 continuation2) {
        super(continuation2);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(null, this);
    }
}
