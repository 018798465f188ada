package unnamed;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

/** Holds tasks together with the number of them not yet completed. */
public final class CompletionCounter {
  /**
   * The field is looked up by its name when the class loads, so renaming it without updating this
   * string fails at that point.
   */
  public static final AtomicIntegerFieldUpdater NOT_COMPLETED_COUNT_UPDATER =
      AtomicIntegerFieldUpdater.newUpdater(CompletionCounter.class, "notCompletedCount$volatile");

  public final PendingTask[] tasks;

  // Looked up by name through NOT_COMPLETED_COUNT_UPDATER.
  private volatile int notCompletedCount$volatile;

  public CompletionCounter(PendingTask[] tasks) {
    this.tasks = tasks;
    // Every task starts out not completed, so the count starts at the array length; a null array
    // throws here.
    notCompletedCount$volatile = tasks.length;
  }
}
