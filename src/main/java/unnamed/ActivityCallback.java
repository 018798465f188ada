package unnamed;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/** The store's view model: storeState carries PurchaseStatus.getStatusFlags() after each change. */
public final class ActivityCallback extends ViewModel {
    public final MutableLiveData<Integer> storeState = new MutableLiveData<>();
}
