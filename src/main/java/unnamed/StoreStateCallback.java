package unnamed;

import androidx.lifecycle.Observer;

/** Redraws the store when the purchase state or the sale changes. */
public final class StoreStateCallback implements Observer<Object> {
    public final StoreFragment fragment;

    public StoreStateCallback(StoreFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(Object state) {
        fragment.refreshState();
        fragment.updateFlashSaleCards();
    }
}
