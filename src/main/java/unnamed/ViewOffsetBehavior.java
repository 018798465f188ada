/*
 * Lays the child out through the parent, then keeps one rh helper. It stores that helper's view's
 * current top and left and offsets the view back by any difference from those stored values.
 */
package unnamed;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.WeakHashMap;

public abstract class ViewOffsetBehavior extends CoordinatorBehavior {

    public rh offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        layoutChild(parent, child, layoutDirection);

        // The helper is created once and stays bound to the child of the first layout; later calls
        // read and move that view, not the child passed in.
        rh offset = offsetHelper;
        if (offset == null) {
            offset = new rh();
            offset.c = child;
            offsetHelper = offset;
        }

        View view = (View) offset.c;
        offset.a = view.getTop();
        offset.b = view.getLeft();

        // Shift the view so its position matches the recorded top and left.
        int compensation = 0 - (view.getTop() - offset.a);
        WeakHashMap map = xs1.a;
        view.offsetTopAndBottom(compensation);
        view.offsetLeftAndRight(0 - (view.getLeft() - offset.b));

        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.p(child, layoutDirection);
    }
}
