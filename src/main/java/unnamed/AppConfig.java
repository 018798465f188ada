/*
 * Connects the Play Billing client and loads the store's products. Once setup reports OK, it
 * queries details for the in-app ids plus the default in-app id, and only after that reply does it
 * query the subscription ids. It then swaps both replies into the manager's shared
 * productDetailsList and asks the manager to query purchases. A lost connection starts a new one
 * through the manager.
 */
package unnamed;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Kind 6: the billing connection listener; once connected it loads the products, then restores. */
public final class AppConfig implements BillingClientStateListener {
    public final PlayBillingManager manager;

    public AppConfig(PlayBillingManager manager, int kind) {
        this.manager = manager;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // On any failed setup nothing is loaded and no retry starts here.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
        PlayBillingManager m = manager;
        // Copied so that adding the default id leaves the manager's own list unchanged.
        List<String> inapp = new ArrayList<>(m.inappSkus);
        inapp.add(m.inappDefaultSku);
        // One query per product type, as the library requires.
        m.billingClient.queryProductDetailsAsync(params(inapp, BillingClient.ProductType.INAPP), (r1, inappDetails) ->
                m.billingClient.queryProductDetailsAsync(params(m.subSkus, BillingClient.ProductType.SUBS), (r2, subsDetails) -> {
                    // Clearing first keeps a second successful setup from listing every product
                    // twice.
                    m.productDetailsList.clear();
                    m.productDetailsList.addAll(inappDetails);
                    m.productDetailsList.addAll(subsDetails);
                    m.queryAllPurchases();
                }));
    }

    /**
     * Builds one Product entry per id, all of the same type; an empty collection yields an empty
     * product list.
     */
    private static QueryProductDetailsParams params(Collection<String> ids, String type) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String id : ids) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType(type).build());
        }
        return QueryProductDetailsParams.newBuilder().setProductList(products).build();
    }

    @Override
    public void onBillingServiceDisconnected() {
        manager.startConnection();
    }
}
