/*
 * A continuation frame that stores the value it is resumed with and then passes itself to
 * IndexChecks.resume.
 */
package unnamed;

public final class SuspendRunner extends BaseContinuation {
   public int stateLabel;
   public SuspendCallback callback;
   public Object result;
   public j51 collector;

   public SuspendRunner(Continuation2 completion) {
      super(completion);
   }

   @Override 
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // ORs in the sign bit while keeping the low bits, so label 1 becomes 0x80000001.
      this.stateLabel |= Integer.MIN_VALUE;
      return IndexChecks.resume(null, this);
   }
}
