package unnamed;

import android.view.View;
import android.widget.CompoundButton;

/** Kind 2: a tap anywhere on a switch's row toggles the switch. */
public final class ParentClickListener implements View.OnClickListener {
    public final CompoundButton target;

    public ParentClickListener(CompoundButton target, int kind) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        target.toggle();
    }
}
