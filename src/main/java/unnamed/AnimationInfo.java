/*
 * Plain holder with no behaviour that ties one Animator to its view, name, window and values.
 */
package unnamed;

import android.animation.Animator;
import android.view.View;
import android.view.WindowId;

public final class AnimationInfo {
    public View view;
    public String name;
    public vn1 values;
    public WindowId windowId;
    public nn1 transition;
    public Animator animator;
}
