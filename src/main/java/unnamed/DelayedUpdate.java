package unnamed;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.sidesheet.SideSheetBehavior;

/**
 * Holds state for one of several uses: a sheet state update that is posted via {@link
 * android.view.View#postOnAnimation} at most once until it runs, or the settings of a call
 * builder.
 */
public final class DelayedUpdate {

  public final int type;

  public Object target;
  public Object callback;
  public boolean pending;
  public int pendingState;

  public DelayedUpdate() {
    // Type 2 is the builder form. create() also sets pending to true and pendingState to 0.
    this.type = 2;
  }

  public DelayedUpdate(SideSheetBehavior behavior) {
    this.type = 1;
    this.target = behavior;
    this.callback = new UiTask(this, 16);
  }

  public DelayedUpdate(BottomSheetBehavior behavior) {
    this.type = 0;
    this.target = behavior;
    this.callback = new FrameTask(this, 1);
  }

  /**
   * Type 3 is the built form. pending is true only when features is non-null and flag is set.
   */
  public DelayedUpdate(DelayedUpdate builder, ApiFeature[] features, boolean flag, int key) {
    this.type = 3;
    this.target = builder;
    this.callback = features;
    this.pending = features != null && flag;
    this.pendingState = key;
  }

  public static DelayedUpdate create() {
    DelayedUpdate builder = new DelayedUpdate();
    builder.pending = true;
    builder.pendingState = 0;
    return builder;
  }

  /** Creates the built instance from this builder; requires the executor to be set. */
  public DelayedUpdate build() {
    // callback must hold the executor before build is called, and target is passed on as the
    // feature array.
    PrefsUtils.require("execute parameter required", (CallExecutor) this.callback != null);
    return new DelayedUpdate(this,
            (ApiFeature[]) this.target,
            this.pending,
            this.pendingState);
  }

  /**
   * Stores {@code state} and, if no update is pending yet, posts the callback on the sheet view.
   * Does nothing if the sheet view is gone.
   */
  public void schedule(int state) {
    switch (type) {
      case 0:
        BottomSheetBehavior bsb = (BottomSheetBehavior) target;
        // If the reference is null or has been cleared, the new state is not even stored.
        if (bsb.Y != null && bsb.Y.get() != null) {
          // Later calls overwrite earlier ones, so only the most recent state is kept.
          this.pendingState = state;
          if (!this.pending) {
            ((View) bsb.Y.get()).postOnAnimation((FrameTask) this.callback);
            // pending stays true until it is cleared elsewhere. While it is true, later calls only
            // overwrite pendingState and post nothing.
            this.pending = true;
          }
        }
        return;
      // Every type other than 0 takes this branch, so target must be a SideSheetBehavior here.
      default:
        SideSheetBehavior ssb = (SideSheetBehavior) target;
        if (ssb.p != null && ssb.p.get() != null) {
          this.pendingState = state;
          if (!this.pending) {
            ((View) ssb.p.get()).postOnAnimation((UiTask) this.callback);
            this.pending = true;
          }
        }
        return;
    }
  }

}
