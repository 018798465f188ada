package unnamed;

import android.view.View;

/** The store's pro and ultimate buttons: each starts its purchase through ClickDispatcher. */
public final class StoreClickListener implements View.OnClickListener {
    public final StoreFragment fragment;

    public StoreClickListener(StoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        new ClickDispatcher(fragment.mainActivity.playBillingManager, view == fragment.pButton ? 7 : 0).onClick(view);
    }
}
