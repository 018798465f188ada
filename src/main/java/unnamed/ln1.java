package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

/**
 * Plain holder of six public fields, with no behavior of its own.
 */
public final class ln1 {
    public View a;
    public String b;
    public vn1 c;
    public WindowId d;
    public nn1 e;
    public Animator f;
}
