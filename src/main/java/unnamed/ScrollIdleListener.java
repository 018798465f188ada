/*
 * Calls the IdleListener once each time a RecyclerView comes to rest after real movement.
 */
package unnamed;

import androidx.recyclerview.widget.RecyclerView;

public final class ScrollIdleListener extends ScrollListener {
    public final IdleListener idleListener;

    /**
     * Set by any non-zero scroll and cleared when the idle callback fires, so there is one
     * callback per burst of movement.
     */
    public boolean isScrolling;

    public ScrollIdleListener(IdleListener idleListener) {
        this.idleListener = idleListener;
        this.isScrolling = false;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // Going idle without any movement since the last callback, such as a touch that never
        // dragged, does not notify.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && isScrolling) {
            isScrolling = false;
            idleListener.onIdle();
        }
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Zero deltas, as in a layout pass, do not count as movement.
        if (dx == 0 && dy == 0) return;
        isScrolling = true;
    }
}
