/*
 * Dismisses the dialog it was built with on every click of the view it listens to.
 */
package unnamed;

import android.app.Dialog;
import android.view.View;

/** Kind 0: closes the dialog. */
public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(Dialog dialog, int kind) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
