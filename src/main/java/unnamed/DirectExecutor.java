/*
 * A single enum instance that runs each task synchronously on the calling thread, inside execute
 * itself.
 */
package unnamed;

import java.util.concurrent.Executor;

public enum DirectExecutor implements Executor {
  INSTANCE;

  DirectExecutor() {
  }

  @Override public final void execute(Runnable runnable) {
    runnable.run();
  }
}
