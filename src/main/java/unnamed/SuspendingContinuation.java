/*
 * Continuation that records the resumed result and hands itself back to its StateMachine body,
 * which receives it along with its label, state and result fields.
 */
package unnamed;

public final class SuspendingContinuation extends BaseContinuation {

        public StateMachine           savedMachine;
        public final StateMachine    body;
        public int         label;
        public int         resultState;
        public Object      result;

        public SuspendingContinuation(StateMachine body, BaseContinuation completion)
        {
            super(completion);
            this.body = body;
        }

        @Override
        public final Object     invokeSuspend(Object result)
        {
            this.result = result;
            // Sets the sign bit and keeps the lower bits; for example, 0 becomes
            // Integer.MIN_VALUE.
            this.resultState |= Integer.MIN_VALUE;

            return body.execute(this);
        }
}
