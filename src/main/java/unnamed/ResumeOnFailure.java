/*
 * Completion node that resumes its stored continuation with UnitValue.INSTANCE whenever invoked,
 * ignoring the cause, and returns false from isOnCancelling.
 */
package unnamed;

public final class ResumeOnFailure extends CompletionNode {
   public final PendingContinuation continuation;

   public ResumeOnFailure(PendingContinuation continuation) {
      this.continuation = continuation;
   }

   @Override
   public final boolean isOnCancelling() {
      return false;
   }

   @Override
   public final void invoke(Throwable cause) {
      PendingContinuation continuation = this.continuation;
      UnitValue result = UnitValue.INSTANCE;
      continuation.resumeWith(result);
   }
}
