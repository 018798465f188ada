/*
 * Abstract ConstraintLayout base that implements LayoutContract; its protected constructor passes
 * a null context to the superclass.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseConstraintLayout extends ConstraintLayout implements LayoutContract{

    public static final int DEFAULT_STATE = 0;

    protected BaseConstraintLayout() {
        super(null);
    }

}
