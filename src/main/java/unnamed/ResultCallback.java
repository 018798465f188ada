/*
 * Handles Play Billing responses for PlayBillingManager; kind decides how a purchase list is
 * treated. An OK acknowledgement only notifies the UI. An OK purchase query runs each purchase
 * through processPurchase; for subscriptions, every product of a purchased item is first marked,
 * applied and has its token stored. Notifications reach the UI thread by posting a UiRunnable to
 * the manager's activity.
 */
package unnamed;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;

import java.util.List;

/** Kind 0: an acknowledgement's result. Kinds 1 (in-app) and 2 (subscriptions): the owned purchases. */
public final class ResultCallback implements AcknowledgePurchaseResponseListener, PurchasesResponseListener {
    public final PlayBillingManager manager;
    public final int kind;

    public ResultCallback(PlayBillingManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) notifyUi();
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // A failed query changes nothing and sends no notification.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        PurchaseStatus status = manager.purchaseStore;
        for (Purchase purchase : purchases) {
            // processPurchase grants in-app products only; subscriptions are granted here.
            if (kind == 2 && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                for (String sku : purchase.getProducts()) {
                    status.markPurchased(sku);
                    status.applyPurchase(sku);
                    manager.storeTokenForPurchase(purchase, sku);
                }
            }
            manager.processPurchase(purchase);
        }
        // Notifies even when the list is empty.
        notifyUi();
    }

    /**
     * Does nothing when no UI listener is set; otherwise posts UiRunnable kind 1 on the activity's
     * UI thread.
     */
    private void notifyUi() {
        if (manager.uiListener != null) {
            manager.activity.runOnUiThread(new UiRunnable(manager, 1));
        }
    }
}
