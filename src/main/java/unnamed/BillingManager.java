package unnamed;

/**
 * The store's flash sale: active while its end lies ahead; during it ClickDispatcher sells the
 * sale products. Nothing in the app starts a sale, so it stays off unless expiryMillis is set.
 */
public final class BillingManager {
    private static final BillingManager instance = new BillingManager();

    public long expiryMillis;
    public StoreStateCallback listener;

    public static BillingManager getInstance() {
        return instance;
    }

    public boolean isProActive() {
        return expiryMillis > System.currentTimeMillis();
    }

    public long getExpiryMillis() {
        return expiryMillis;
    }

    public boolean isEnabled() {
        return isProActive();
    }
}
