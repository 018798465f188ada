/*
 * Defers one of four actions to a later run(), chosen by kind. Kind 0 dispatches arg with 4 on a
 * host's dispatcher, kind 1 passes arg to an optional callback, kind 2 notifies a list of init
 * listeners, and any other kind performs an indexed action with arg. The host constructor sets arg
 * to -1, and the list constructor keeps its own copy of the listeners.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** Runnable that performs one of several deferred actions, selected by its kind. */
public final class TaskRunnable implements Runnable {
  public final int kind;
  public final Object target;
  public int arg;

  public TaskRunnable(Object target, int arg, int kind) {
    this.kind = kind;
    this.target = target;
    // The general constructor keeps kind as given; any value other than 0, 1 and 2 runs the
    // IndexedAction branch.
    this.arg = arg;
  }

  public TaskRunnable(List list, int arg, Throwable error) {
    kind = 2;
    NullChecks.checkNotNull(list, "initCallbacks cannot be null");

    // The ArrayList copy means later changes to the caller's list do not change which listeners
    // are notified.
    target = new ArrayList(list);

    this.arg = arg;
  }

  public TaskRunnable(TaskHost host) {
    kind = 0;
    target = host;
    arg = -1;
  }

  @Override
  public void run() {
    switch (kind) {
      case 0:
        ((TaskHost) target).dispatcher.dispatch(arg, 4);
        break;
      case 1:
        ValueHolder holder = (ValueHolder) target;
        int value = arg;
        IntCallback callback = (IntCallback) holder.value;
        // A null callback in the holder is skipped.
        if (callback != null) {
          callback.call(value);
        }

        break;
      case 2:
        ArrayList list = (ArrayList) target;

        int size = list.size();
        // An arg of 1 calls onInitialized on each listener; any other arg calls onFailed on each
        // one.
        if (arg != 1) {

          for (int index = 0; index < size; index++) {
            ((InitListener) list.get(index)).onFailed();
          }
        } else {

          for (int index = 0; index < size; index++) {
            ((InitListener) list.get(index)).onInitialized();
          }
        }
        break;
      default:
        ((IndexedAction) target).perform(arg);
        break;
    }
  }
}
