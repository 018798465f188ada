package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.talvozo.chillwallpaperproject.R;

/** One click listener for several screens; the kind chooses what owner and target are. */
public final class CloseClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;
    public final Object target;

    public CloseClickListener(int kind, Object owner, Object target) {
        this.kind = kind;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                // Report a bug: owner is the review dialog, target the Context.
                ((Dialog) owner).dismiss();
                ContactClickListener.sendEmail((Context) target, "Bug report");
                break;
            case 6:
                // The store's close button: owner is the StoreFragment.
                ((StoreFragment) owner).getParentFragmentManager().popBackStack();
                break;
            case 3: {
                // The random-palette info button: owner is the LocationSettingsFragment, target the
                // tapped ImageButton.
                View button = (View) target;
                Toast.makeText(button.getContext(), R.string.random_palette_tooltip, Toast.LENGTH_LONG).show();
                break;
            }
            default:
                break;
        }
    }
}
