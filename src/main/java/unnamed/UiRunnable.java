/*
 * Runs one of two UI updates for PlayBillingManager, chosen by kind. Kind 1 pushes the purchase
 * store's status flags into the UI listener's storeState. Any other kind fills labels from the
 * manager's price map, keyed by SKU, and gives each buy button a ClickDispatcher with its action
 * number.
 */
package unnamed;

import android.widget.TextView;

/** Kind 1: tells the store that the purchase state changed. Kind 3: prices and buy buttons. */
public final class UiRunnable implements Runnable {
    public final PlayBillingManager manager;
    public final int kind;

    public UiRunnable(PlayBillingManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        PlayBillingManager m = manager;
        if (kind == 1) {
            if (m.uiListener != null) m.uiListener.storeState.setValue(m.purchaseStore.getStatusFlags());
            return;
        }
        // The pro and ultimate buttons get StoreClickListener from the store itself.
        showPrice(m.proButton, m.inappProUnlock);
        showPrice(m.cpButton, m.subWeeklySku);
        // Each bind pairs a ClickDispatcher action number with the SKU whose price the same button
        // shows.
        bind(m.cpUpgradeButton, 3, m.inappUpgradeCp);
        bind(m.unlockLifetimeButton, 6, m.inappContributeSmall);
        bind(m.upgradeLifetimeButton, 1, m.subLifetimeSku);
        bind(m.unlockWallpaperButton, 2, m.inappWallpaperSet);
        bind(m.monthButton, 5, m.subMonthSku);
        bind(m.yearButton, 9, m.subYearSku);
        bind(m.lifetimeButton, 8, m.inappRealtimeLifetime);
        bind(m.contributeButton, 4, m.inappDefaultSku);
        // syncPriceText shows the wallpaper-set price but gets no click listener.
        showPrice(m.syncPriceText, m.inappWallpaperSet);
    }

    /**
     * A null button is skipped; otherwise the listener is set even when no price is known for the
     * SKU.
     */
    private void bind(TextView button, int action, String sku) {
        if (button == null) return;
        button.setOnClickListener(new ClickDispatcher(manager, action));
        showPrice(button, sku);
    }

    private void showPrice(TextView view, String sku) {
        String price = manager.prices.get(sku);
        // A missing or empty price leaves the view's current text untouched.
        if (view != null && price != null && !price.isEmpty()) view.setText(price);
    }
}
