/*
 * Continuation that, when resumed, stores the incoming value in outcome, sets the sign bit of
 * label, and re-enters the StateMachine's execute with itself.
 */
package unnamed;

public final class SuspendContinuation extends BaseContinuation {
    public Object result;
    public int label;
    public final StateMachine machine;
    public Scope scope;
    public StateMachine delegate;
    public Object outcome;

    public SuspendContinuation(StateMachine stateMachine, BaseContinuation completion) {
        super(completion);
        this.machine = stateMachine;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.outcome = obj;
        this.label |= Integer.MIN_VALUE;
        return this.machine.execute(null, this);
    }
}
