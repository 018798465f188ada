/*
 * Drives RecyclerView fling and smooth-scroll animations as a Runnable posted on the animation
 * frame. fling and smoothScrollBy reset the last positions, set scroll state 2 and start the
 * OverScroller from origin 0,0. Then run turns each frame's scroller position into a delta and
 * offers it to several RecyclerView hooks in turn. It either reposts itself or ends the scroll.
 * scheduleAnimation and run share two flags, so requests made while run is executing collapse into
 * one repost at its end.
 */
package unnamed;

import android.os.Build;
import android.view.animation.BaseInterpolator;
import android.view.animation.Interpolator;
import android.widget.OverScroller;

import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.WeakHashMap;

public final class RecyclerViewFlinger implements Runnable {
    /**
     * These hold the scroller position at the previous frame. run subtracts them from the current
     * position to get per-frame deltas, so they must be reset to 0 whenever the scroller restarts
     * from origin.
     */
    public int lastFlingX;
    public int lastFlingY;
    /**
     * Holds the interpolator the current mScroller was built with. It is compared by reference to
     * decide whether a new OverScroller is needed, since a scroller's interpolator is fixed when
     * it is created.
     */
    public Interpolator mInterpolator;
    public final RecyclerView mRecyclerView;
    public OverScroller mScroller;
    /**
     * True while run is executing. During that time scheduleAnimation only sets
     * mReSchedulePostAnimationCallback instead of posting.
     */
    public boolean mEatRunOnAnimationRequest = false;
    /**
     * Set when a repost was requested during run. It is checked at the end of run to choose
     * between reposting and going idle.
     */
    public boolean mReSchedulePostAnimationCallback = false;

    public RecyclerViewFlinger(RecyclerView recyclerView) {
        this.mRecyclerView = recyclerView;
        DefaultInterpolator defaultInterpolator = RecyclerView.V0;
        this.mInterpolator = defaultInterpolator;
        this.mScroller = new OverScroller(recyclerView.getContext(), defaultInterpolator);
    }

    public final void fling(int velocityX, int velocityY) {
        RecyclerView recyclerView = this.mRecyclerView;
        // State 2 is RecyclerView's settling state, set before the first frame runs.
        recyclerView.setScrollState(2);
        this.lastFlingY = 0;
        this.lastFlingX = 0;
        Interpolator interpolator = this.mInterpolator;
        DefaultInterpolator defaultInterpolator = RecyclerView.V0;
        // A fling always uses the default interpolator, so a scroller left over from a custom
        // smooth scroll is replaced.
        if (interpolator != defaultInterpolator) {
            this.mInterpolator = defaultInterpolator;
            this.mScroller = new OverScroller(recyclerView.getContext(), defaultInterpolator);
        }
        // Starts at origin with unbounded limits on both axes, so the scroller never clamps the
        // fling. run reads the growing positions as deltas.
        this.mScroller.fling(0, 0, velocityX, velocityY, Integer.MIN_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MAX_VALUE);
        scheduleAnimation();
    }


    @Override
    public final void run() {
        RecyclerView recyclerView = this.mRecyclerView;
        // consumed, preScrollConsumed and nestedConsumed all refer to the same array,
        // recyclerView.F0. Each hook's results are therefore read back through consumed right
        // after the array is zeroed and filled.
        int[] consumed = recyclerView.F0;
        // With recyclerView.A null, the runnable unposts itself and stops the scroller without
        // changing the scroll state.
        if (recyclerView.A == null) {
            recyclerView.removeCallbacks(this);
            this.mScroller.abortAnimation();
            return;
        }
        this.mReSchedulePostAnimationCallback = false;
        // Until this flag is cleared near the end, any scheduleAnimation call only marks a repost.
        this.mEatRunOnAnimationRequest = true;
        recyclerView.n();
        OverScroller overScroller = this.mScroller;
        if (overScroller.computeScrollOffset()) {
            int currX = overScroller.getCurrX();
            int currY = overScroller.getCurrY();
            // Scroller positions are cumulative, so the delta is the movement since the last
            // frame. For example, currY 120 after 90 gives deltaY 30.
            int deltaX = currX - this.lastFlingX;
            int deltaY = currY - this.lastFlingY;
            this.lastFlingX = currX;
            this.lastFlingY = currY;
            // Each axis delta goes through RecyclerView.m with the two objects for that axis that
            // later receive onAbsorb, plus the view's size. Its result becomes the amount still to
            // apply.
            int unconsumedX = RecyclerView.m(deltaX, recyclerView.U, recyclerView.W, recyclerView.getWidth());
            int unconsumedY = RecyclerView.m(deltaY, recyclerView.V, recyclerView.a0, recyclerView.getHeight());
            int[] preScrollConsumed = recyclerView.F0;
            preScrollConsumed[0] = 0;
            preScrollConsumed[1] = 0;
            // Only when s reports true are the amounts it wrote into the shared array subtracted
            // from what remains.
            if (recyclerView.s(unconsumedX, unconsumedY, 1, preScrollConsumed, null)) {
                unconsumedX -= consumed[0];
                unconsumedY -= consumed[1];
            }
            // Mode 2 is View.OVER_SCROLL_NEVER; in that mode l is skipped.
            if (recyclerView.getOverScrollMode() != 2) {
                recyclerView.l(unconsumedX, unconsumedY);
            }
            int consumedX;
            int consumedY;
            if (recyclerView.z != null) {
                consumed[0] = 0;
                consumed[1] = 0;
                // c0 writes the amounts it consumed into the shared array, and those amounts are
                // taken out of the unconsumed totals.
                recyclerView.c0(unconsumedX, unconsumedY, consumed);
                consumedX = consumed[0];
                consumedY = consumed[1];
                unconsumedX -= consumedX;
                unconsumedY -= consumedY;
                SmoothScrollTask scrollTask = recyclerView.A.e;
                // A smooth-scroll task gets progress only after its initial run and while it is
                // running.
                if (scrollTask != null && !scrollTask.pendingInitialRun && scrollTask.running) {
                    int itemCount = recyclerView.t0.b();
                    // With no items the task stops. A target past the end is clamped, so target 50
                    // with 10 items becomes 9 before onAnimation.
                    if (itemCount == 0) {
                        scrollTask.stop();
                    } else if (scrollTask.targetPosition >= itemCount) {
                        scrollTask.targetPosition = itemCount - 1;
                        scrollTask.onAnimation(consumedX, consumedY);
                    } else {
                        scrollTask.onAnimation(consumedX, consumedY);
                    }
                }
            } else {
                consumedX = 0;
                consumedY = 0;
            }
            if (!recyclerView.C.isEmpty()) {
                recyclerView.invalidate();
            }
            int[] nestedConsumed = recyclerView.F0;
            nestedConsumed[0] = 0;
            nestedConsumed[1] = 0;
            // t receives both consumed and unconsumed amounts. What it writes back is subtracted
            // to give remainingX and remainingY.
            recyclerView.t(consumedX, consumedY, unconsumedX, unconsumedY, null, 1, nestedConsumed);
            int remainingX = unconsumedX - consumed[0];
            int remainingY = unconsumedY - consumed[1];
            if (consumedX != 0 || consumedY != 0) {
                // u is called only when something actually moved this frame.
                recyclerView.u(consumedX, consumedY);
            }
            if (!RecyclerView.c(recyclerView)) {
                recyclerView.invalidate();
            }
            boolean xDone = overScroller.getCurrX() == overScroller.getFinalX();
            boolean yDone = overScroller.getCurrY() == overScroller.getFinalY();
            // Scrolling is done when the scroller finishes, or when each axis has either reached
            // its final position or has leftover it could not apply. For example, remainingY 15
            // with X at its final position ends the scroll early.
            boolean doneScrolling = overScroller.isFinished()
                    || ((xDone || remainingX != 0) && (yDone || remainingY != 0));
            SmoothScrollTask pendingTask = recyclerView.A.e;
            // && binds tighter than ||, so the animation continues while a task awaits its initial
            // run or scrolling is not done.
            if (pendingTask != null && pendingTask.pendingInitialRun || !doneScrolling) {
                scheduleAnimation();
                PrefetchScheduler prefetchScheduler = recyclerView.r0;
                if (prefetchScheduler != null) {
                    // Prefetching is scheduled with this frame's consumed amounts.
                    prefetchScheduler.schedulePrefetch(recyclerView, consumedX, consumedY);
                }
            } else {
                if (recyclerView.getOverScrollMode() != 2) {
                    // One scalar speed is signed per axis from the leftover. For example,
                    // remainingX -8 with speed 1200 gives velocityX -1200, and zero leftover gives
                    // 0.
                    int currVelocity = (int) overScroller.getCurrVelocity();
                    int velocityX = remainingX < 0 ? -currVelocity : remainingX > 0 ? currVelocity : 0;
                    // From here currVelocity is reused as the signed vertical speed.
                    if (remainingY < 0) {
                        currVelocity = -currVelocity;
                    } else if (remainingY <= 0) {
                        currVelocity = 0;
                    }
                    // Negative horizontal speed goes to U after w() and positive to W after x(),
                    // each only when that object reports it is finished. onAbsorb always gets a
                    // positive magnitude.
                    if (velocityX < 0) {
                        recyclerView.w();
                        if (recyclerView.U.isFinished()) {
                            recyclerView.U.onAbsorb(-velocityX);
                        }
                    } else if (velocityX > 0) {
                        recyclerView.x();
                        if (recyclerView.W.isFinished()) {
                            recyclerView.W.onAbsorb(velocityX);
                        }
                    }
                    // Vertically, negative speed goes to V after y() and positive to a0 after v(),
                    // with the same finished check.
                    if (currVelocity < 0) {
                        recyclerView.y();
                        if (recyclerView.V.isFinished()) {
                            recyclerView.V.onAbsorb(-currVelocity);
                        }
                    } else if (currVelocity > 0) {
                        recyclerView.v();
                        if (recyclerView.a0.isFinished()) {
                            recyclerView.a0.onAbsorb(currVelocity);
                        }
                    }
                    if (velocityX != 0 || currVelocity != 0) {
                        recyclerView.postInvalidateOnAnimation();
                    }
                }
                // When T0 is set, the prefetch positions are filled with -1 and the count is reset
                // once the scroll ends.
                if (RecyclerView.T0) {
                    PrefetchRegistry prefetchRegistry = recyclerView.s0;
                    int[] prefetchArray = (int[]) prefetchRegistry.prefetchArray;
                    if (prefetchArray != null) {
                        Arrays.fill(prefetchArray, -1);
                    }
                    prefetchRegistry.count = 0;
                }
            }
            // On API 35 and above, the unsigned current scroller speed is reported as the frame
            // content velocity.
            if (Build.VERSION.SDK_INT >= 35) {
                FrameVelocityCompat.setFrameContentVelocity(recyclerView, Math.abs(overScroller.getCurrVelocity()));
            }
        }
        // A task still waiting for its initial run gets onAnimation(0, 0) on every frame, even
        // when the scroller produced no offset.
        SmoothScrollTask finalTask = recyclerView.A.e;
        if (finalTask != null && finalTask.pendingInitialRun) {
            finalTask.onAnimation(0, 0);
        }
        // Cleared before the check below, so later scheduleAnimation calls post directly again.
        this.mEatRunOnAnimationRequest = false;
        // If nothing asked for another frame, the scroll goes to state 0 and j0(1) is called;
        // otherwise the runnable is reposted exactly once.
        if (!this.mReSchedulePostAnimationCallback) {
            recyclerView.setScrollState(0);
            recyclerView.j0(1);
            return;
        }
        recyclerView.removeCallbacks(this);
        WeakHashMap weakHashMap = xs1.a;
        recyclerView.postOnAnimation(this);
    }

    public final void scheduleAnimation() {
        // A request made while run is executing is only recorded; run reposts at its end.
        if (this.mEatRunOnAnimationRequest) {
            this.mReSchedulePostAnimationCallback = true;
            return;
        }
        RecyclerView recyclerView = this.mRecyclerView;
        // Pending callbacks are removed before posting, so at most one copy of this runnable is
        // queued.
        recyclerView.removeCallbacks(this);
        WeakHashMap weakHashMap = xs1.a;
        recyclerView.postOnAnimation(this);
    }

    public final void smoothScrollBy(int dx, int dy, int duration, BaseInterpolator baseInterpolator) {
        Interpolator interpolator = baseInterpolator;
        RecyclerView recyclerView = this.mRecyclerView;
        // Integer.MIN_VALUE asks for a computed duration based on the longer axis. For example, dy
        // 600 with height 1200 gives (0.5 + 1) * 300 = 450 ms. A zero-sized container gives 2000
        // ms for any nonzero distance.
        if (duration == Integer.MIN_VALUE) {
            int absDx = Math.abs(dx);
            int absDy = Math.abs(dy);
            boolean horizontal = absDx > absDy;
            int distance = horizontal ? absDx : absDy;
            int containerSize = horizontal ? recyclerView.getWidth() : recyclerView.getHeight();
            // Duration grows with the distance relative to the container size, capped at 2000 ms
            duration = Math.min((int) ((((float) distance) / containerSize + 1.0f) * 300.0f), 2000);
        }
        // A null interpolator means the default one.
        if (baseInterpolator == null) {
            interpolator = RecyclerView.V0;
        }
        // The scroller is rebuilt only when the interpolator reference changes, because its
        // interpolator is fixed at construction.
        if (this.mInterpolator != interpolator) {
            this.mInterpolator = interpolator;
            this.mScroller = new OverScroller(recyclerView.getContext(), interpolator);
        }
        // Both positions restart at 0 because startScroll begins at origin and run measures deltas
        // from these fields.
        this.lastFlingY = 0;
        this.lastFlingX = 0;
        recyclerView.setScrollState(2);
        this.mScroller.startScroll(0, 0, dx, dy, duration);
        scheduleAnimation();
    }
}
