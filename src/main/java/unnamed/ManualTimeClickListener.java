package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A mode button of the location dialog. Kind 0 (GPS) hides both input sections; kinds 1 and 2 show
 * the first section given and hide the second.
 */
public final class ManualTimeClickListener implements View.OnClickListener {
    public final ViewGroup shown;
    public final ViewGroup hidden;
    public final int kind;

    public ManualTimeClickListener(ViewGroup shown, ViewGroup hidden, int kind) {
        this.shown = shown;
        this.hidden = hidden;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        shown.setVisibility(kind == 0 ? View.GONE : View.VISIBLE);
        hidden.setVisibility(View.GONE);
    }
}
