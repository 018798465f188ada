/*
 * Wraps a Play Billing client for one activity: the constructor maps a fixed id array onto named
 * product ids, splits them into one-time and subscription sets, binds optional purchase views and
 * opens a connection. queryAllPurchases turns the product details already held in
 * productDetailsList into the three price maps, resets stored entitlement flags in PurchaseStatus
 * and issues async in-app and subscription queries whose results go to ResultCallback. New
 * purchases arrive through onPurchasesUpdated, which records in-app entitlements in purchaseStore
 * and passes each purchase to processPurchase for acknowledgement or consumption.
 * billingFlowActive blocks a second purchase sheet until onPurchasesUpdated clears it, and each
 * change of that flag is mirrored into Crashlytics custom keys.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.talvozo.chillwallpaperproject.MainActivity;
import com.talvozo.chillwallpaperproject.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class PlayBillingManager implements PurchasesUpdatedListener {

    /**
     * All product ids are read from fixed positions of BillingProductIds.skus in the constructor,
     * so reordering that array changes which product each field names.
     */
    public final String subMonthSku;
    public final String subYearSku;
    public final String subWeeklySku;
    public final String subLifetimeSku;

    // In-app purchases
    public final String inappProUnlock;
    public final String inappUnlockLifetime;
    public final String inappRealtimeLifetime;
    public final String inappContributeSmall;
    public final String inappUnlockAll;
    public final String inappTipBasic;
    public final String inappUnlockWeather;
    public final String inappTipMedium;
    public final String inappDefaultSku;
    public final String inappContributeLarge;
    public final String inappWallpaperSet;
    public final String inappUpgradeCp;
    public final String inappWeatherLifetime;
    public final String inappTipLarge;
    public final String inappContributeMax;
    public final String inappProLifetime;

    /**
     * Keyed by product id and rebuilt on each queryAllPurchases call; a product with neither a
     * one-time offer nor a subscription offer gets an empty price, 0 micros and an empty currency.
     */
    public final HashMap<String, String> prices = new HashMap<>();
    public final HashMap<String, Long> priceAmountMicros = new HashMap<>();
    public final HashMap<String, String> currencyCodes = new HashMap<>();
    /**
     * A product must be present here before launchBillingFlow can sell it or queryAllPurchases can
     * price it; lookups scan the list by product id.
     */
    public final ArrayList<ProductDetails> productDetailsList = new ArrayList<>();
    public final PurchaseStatus purchaseStore;
    /**
     * Only ids in this set are marked and applied in purchaseStore when a purchase arrives;
     * inappDefaultSku is not listed, so that item is consumed by processPurchase but never
     * recorded.
     */
    public final HashSet<String> inappSkus;
    /**
     * Decides in launchBillingFlow whether an offer token is required and whether an old purchase
     * token may turn the flow into a subscription change.
     */
    public final HashSet<String> subSkus;
    public final BillingClient billingClient;
    /**
     * Prepended to a product id to form the preference key under which a purchase token is written
     * and later read by getStoredPurchaseToken.
     */
    public final String prefsKeyPrefix;
    public Context appContext;
    public MainActivity activity;
    public ActivityCallback uiListener;
    /**
     * These view fields stay null when the constructor gets a null root view; only bindViews
     * assigns them.
     */
    public View rootView;
    public Button cpButton;
    public Button cpUpgradeButton;
    public Button proButton;
    public Button unlockLifetimeButton;
    public Button unlockWallpaperButton;
    public Button upgradeLifetimeButton;
    public TextView unlockLifetimeText;
    public Button cardCpButton;
    public Button cardCpUpgradeButton;
    public Button cardProButton;
    public TextView syncPriceText;
    public Button monthButton;
    public Button yearButton;
    public Button lifetimeButton;
    public Button contributeButton;
    /**
     * Raised just before a purchase sheet is launched and lowered when the launch fails or on the
     * next onPurchasesUpdated; while it is true launchBillingFlow ignores further requests.
     */
    public boolean billingFlowActive = false;

    public PlayBillingManager(MainActivity activity, Context appContext, View rootView) {
        // The application context serves preferences, package lookups and the billing client,
        // while the activity is kept separately for launching flows and posting UI work.
        this.appContext = appContext.getApplicationContext();
        this.activity = activity;
        this.rootView = rootView;

        String[] skus = BillingProductIds.skus;

        // The index order does not follow the field order: index 0 becomes inappDefaultSku, and
        // indexes 8, 9, 11 and 13 become the four subscriptions.
        this.subMonthSku = skus[9];
        this.subYearSku = skus[11];
        this.subWeeklySku = skus[8];
        this.subLifetimeSku = skus[13];
        this.inappProUnlock = skus[12];
        this.inappUnlockLifetime = skus[15];
        this.inappRealtimeLifetime = skus[16];
        this.inappContributeSmall = skus[10];
        this.inappUnlockAll = skus[2];
        this.inappTipBasic = skus[3];
        this.inappUnlockWeather = skus[4];
        this.inappTipMedium = skus[5];
        this.inappDefaultSku = skus[0];
        this.inappContributeLarge = skus[6];
        this.inappWallpaperSet = skus[14];
        this.inappUpgradeCp = skus[7];
        this.inappWeatherLifetime = skus[1];
        this.inappTipLarge = skus[17];
        this.inappContributeMax = skus[18];
        this.inappProLifetime = skus[19];

        // Computed once here and reused for every token key, so writes and reads of the same id
        // always meet under one key.
        prefsKeyPrefix = CryptoUtils.getDec("");

        inappSkus = new HashSet<>(Arrays.asList(
                inappUnlockAll, inappContributeSmall, inappProUnlock,
                inappUnlockLifetime, inappRealtimeLifetime, inappContributeLarge,
                inappUpgradeCp, inappWallpaperSet, inappWeatherLifetime,
                inappUnlockWeather, inappTipBasic, inappTipMedium,
                inappTipLarge, inappContributeMax, inappProLifetime
        ));

        subSkus = new HashSet<>(Arrays.asList(
                subMonthSku, subWeeklySku, subLifetimeSku, subYearSku
        ));

        // Without a root view no buttons or texts are bound, so code touching those fields must
        // allow for null.
        if (rootView != null) {
            bindViews(rootView);
        }

        // The store is fetched with the application context; this manager records entitlements
        // into it and resets its flags in queryAllPurchases.
        purchaseStore = PurchaseStatus.getInstance(this.appContext);

        // Each construction overwrites this preference with the same constant float value.
        PreferenceManager.getDefaultSharedPreferences(this.appContext).edit()
                .putFloat(CryptoUtils.getDec(""), (float) Double.longBitsToDouble(4614256656552045848L))
                .apply();

        // Billing client setup with this class as the purchases listener
        this.billingClient = BillingClient.newBuilder(this.appContext)
                .setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();

        // Called last, after the listener, id sets and purchaseStore exist, so any connection
        // callback can already use them.
        startConnection();
    }

    /**
     * Gives true only when the com.android.vending package exists and is enabled; a null context,
     * a missing package or any runtime exception from the package manager all give false instead
     * of propagating.
     */
    public static boolean isPlayStoreInstalled(Context context) {
        if (context == null) return false;

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo("com.android.vending", 0);
            return info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Repeated calls do nothing while the client is ready, and no connection is attempted without
     * the store app; otherwise the connection starts asynchronously with AppConfig, built with
     * selector 6, as its listener.
     */
    public final void startConnection() {
        BillingClient client = this.billingClient;

        if (client.isReady()) {
            return;
        }

        // Play Store yoksa baglanmaya calisma
        if (!isPlayStoreInstalled(appContext)) {
            return;
        }

        client.startConnection(new AppConfig(this, 6));
    }

    /**
     * Returns null when no token was stored for the id; a non-empty result fits
     * launchBillingFlow's oldPurchaseToken to request a prorated subscription change.
     */
    public final String getStoredPurchaseToken(String sku) {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(
                prefsKeyPrefix + sku,
                null
        );
    }

    /**
     * Pending or unspecified purchases are ignored; for a purchased one, in-app ids are recorded,
     * the purchase is acknowledged if needed and an inappDefaultSku item is consumed so it can be
     * bought again.
     */
    public final void processPurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        List<String> products = purchase.getProducts();
        for (String sku : products) {
            if (inappSkus.contains(sku)) {
                purchaseStore.markPurchased(sku);
                purchaseStore.applyPurchase(sku);
            }
        }

        boolean acknowledged = purchase.isAcknowledged();

        BillingClient client = this.billingClient;

        if (!acknowledged) {
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // ResultCallback with selector 0 receives the acknowledgement result.
            client.acknowledgePurchase(params, new ResultCallback(this, 0));
        } else if (this.uiListener != null) {
            activity.runOnUiThread(new UiRunnable(this, 1));
        }

        // Every product id of the purchase is scanned, since one purchase may cover several
        // products.
        boolean isDefaultSku = false;
        List<String> prods = purchase.getProducts();
        for (String sku : prods) {
            if (sku.equals(inappDefaultSku)) {
                isDefaultSku = true;
                break;
            }
        }

        if (isDefaultSku) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            // The consume result is discarded, so a failed consume is neither retried nor reported
            // here.
            client.consumeAsync(consumeParams, (result, token) -> { });
        }
    }

    /**
     * cardCpButton, cardProButton and cardCpUpgradeButton are looked up with the same ids as
     * cpButton, proButton and cpUpgradeButton, so each pair refers to one view.
     */
    public final void bindViews(View root) {
        cpButton = root.findViewById(R.id.ul_cp_button);
        cpUpgradeButton = root.findViewById(R.id.ul_cp_u_button);
        proButton = root.findViewById(R.id.ul_p_button);
        unlockLifetimeButton = root.findViewById(R.id.ul_u_lt_button);
        unlockWallpaperButton = root.findViewById(R.id.unlock_l_w_button);
        upgradeLifetimeButton = root.findViewById(R.id.ul_upg_lt_button);

        TextView titleView = root.findViewById(R.id.ul_c_u_p_sum);
        View realTimeView = root.findViewById(R.id.real_time_card);
        // real_time_card must exist under root, because its children are read without a null check
        // and a missing card throws here.
        TextView tvWeatherProTitle = realTimeView.findViewById(R.id.tv_weather_pro_title);
        TextView tvWeatherProPrice = realTimeView.findViewById(R.id.tv_weather_pro_price);
        monthButton = realTimeView.findViewById(R.id.ul_r_t_w_button_month);
        yearButton = realTimeView.findViewById(R.id.ul_r_t_w_button_year);
        lifetimeButton = realTimeView.findViewById(R.id.ul_r_t_w_button_lt);

        cardCpButton = root.findViewById(R.id.ul_cp_button);
        cardProButton = root.findViewById(R.id.ul_p_button);
        unlockLifetimeText = root.findViewById(R.id.ul_u_lt_button);
        cardCpUpgradeButton = root.findViewById(R.id.ul_cp_u_button);
        syncPriceText = root.findViewById(R.id.tv_weather_sync_price);
        contributeButton = root.findViewById(R.id.contribute_button);
    }

    /**
     * Returns without showing a sheet when the product is not in productDetailsList, a flow is
     * already active, the client is not connected, the activity is finishing or destroyed, or the
     * store app is missing. A subscription needs a base-plan offer token; with a non-empty
     * oldPurchaseToken it replaces that subscription with prorated charging, otherwise a plain
     * purchase flow is launched.
     */
    public final void launchBillingFlow(String productId, String oldPurchaseToken) {
        ProductDetails product = null;
        for (ProductDetails p : productDetailsList) {
            if (p.getProductId().equals(productId)) {
                product = p;
                break;
            }
        }
        if (product == null) return;
        if (billingFlowActive) return;

        BillingClient client = this.billingClient;
        if (!client.isReady()) return;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (!isPlayStoreInstalled(appContext)) return;

        BillingFlowParams.ProductDetailsParams.Builder pdpBuilder =
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product);
        String id = product.getProductId();

        if (subSkus.contains(id)) {
            List<ProductDetails.SubscriptionOfferDetails> offers = product.getSubscriptionOfferDetails();
            // A subscription without offers has no plan to buy, so nothing is launched.
            if (offers == null || offers.isEmpty()) return;

            // Base plan offer: the first one without offer tags
            String chosenToken = "";
            for (ProductDetails.SubscriptionOfferDetails offer : offers) {
                if (offer.getOfferTags().isEmpty()) {
                    chosenToken = offer.getOfferToken();
                    break;
                }
            }
            // When every offer carries tags no base plan was found, and the flow is abandoned.
            if (chosenToken.isEmpty()) return;
            pdpBuilder.setOfferToken(chosenToken);

            // Only subscriptions reach this branch, so for one-time products oldPurchaseToken is
            // ignored and control falls to the plain flow below.
            if (oldPurchaseToken != null && !oldPurchaseToken.isEmpty()) {
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(pdpBuilder.build()))
                        .setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                                .setOldPurchaseToken(oldPurchaseToken)
                                .setSubscriptionReplacementMode(
                                        BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_PRORATED_PRICE)
                                .build())
                        .build();

                // The flag is raised before the launch call so a second request during launch is
                // rejected; it stays raised after a successful launch until onPurchasesUpdated.
                billingFlowActive = true;
                reportBillingState(id, true);
                if (client.launchBillingFlow(this.activity, billingFlowParams).getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    billingFlowActive = false;
                    reportBillingState(id, false);
                    return;
                }
                return;
            }
        }

        // Reached by one-time products and by subscriptions without an old token; for the latter
        // the offer token set above stays in pdpBuilder.
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(pdpBuilder.build()))
                .build();

        billingFlowActive = true;
        reportBillingState(id, true);
        if (client.launchBillingFlow(this.activity, params).getResponseCode() != BillingClient.BillingResponseCode.OK) {
            billingFlowActive = false;
            reportBillingState(id, false);
        }
    }

    // Refreshes cached prices, resets stored states, then queries inapp and subs purchases
    public final void queryAllPurchases() {
        // Maps are emptied first so a product that left productDetailsList no longer keeps a stale
        // price.
        prices.clear();
        priceAmountMicros.clear();
        currencyCodes.clear();

        for (ProductDetails p : productDetailsList) {
            String id = p.getProductId();
            List<ProductDetails.SubscriptionOfferDetails> offers = p.getSubscriptionOfferDetails();

            String formattedPrice = "";
            long microPrice = 0L;
            String currency = "";

            // A one-time offer takes precedence; for subscriptions only the first pricing phase of
            // the first offer counts, so an offer that opens with a free trial phase yields the
            // trial's price rather than the later paid one.
            if (p.getOneTimePurchaseOfferDetails() != null) {
                ProductDetails.OneTimePurchaseOfferDetails pi = p.getOneTimePurchaseOfferDetails();
                formattedPrice = pi.getFormattedPrice();
                microPrice = pi.getPriceAmountMicros();
                currency = pi.getPriceCurrencyCode();
            } else if (offers != null && !offers.isEmpty()) {
                // Assumes the first offer has at least one pricing phase; an empty phase list
                // would throw here.
                ProductDetails.PricingPhase phase = offers.get(0).getPricingPhases().getPricingPhaseList().get(0);
                formattedPrice = phase.getFormattedPrice();
                microPrice = phase.getPriceAmountMicros();
                currency = phase.getPriceCurrencyCode();
            }

            prices.put(id, formattedPrice);
            priceAmountMicros.put(id, microPrice);
            currencyCodes.put(id, currency);
        }

        // Posts a UI refresh so purchase buttons can show the newly cached prices.
        refreshUi();

        // Each id is matched against purchaseStore's own id fields, so an id that purchaseStore
        // names under no field is left untouched; the tip ids and contributeMaxSku are written
        // under altKeyFor, every other match under keyFor.
        for (String sku : inappSkus) {
            if (sku.equals(purchaseStore.proUnlockSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.unlockLifetimeSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.realtimeLifetimeSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.contributeSmallSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.unlockAllSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.unlockWeatherSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.contributeLargeSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.wallpaperSetSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.upgradeCpSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.weatherLifetimeSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.proLifetimeSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.tipBasicSku)) {
                purchaseStore.setState(purchaseStore.altKeyFor(sku), true);
            }
            if (sku.equals(purchaseStore.tipMediumSku)) {
                purchaseStore.setState(purchaseStore.altKeyFor(sku), false);
            }
            if (sku.equals(purchaseStore.tipLargeSku)) {
                purchaseStore.setState(purchaseStore.altKeyFor(sku), false);
            }
            if (sku.equals(purchaseStore.contributeMaxSku)) {
                purchaseStore.setState(purchaseStore.altKeyFor(sku), false);
            }
        }

        // Selector 1 marks the in-app query result for ResultCallback and selector 2 below the
        // subscription one; both queries run asynchronously and may finish in either order.
        ResultCallback inappCallback = new ResultCallback(this, 1);
        BillingClient client = this.billingClient;

        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), inappCallback);

        // Subscription flags are reset to false through keyFor before the subscription query is
        // sent.
        for (String sku : subSkus) {
            if (sku.equals(purchaseStore.monthSubSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.yearSubSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.weeklySubSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
            if (sku.equals(purchaseStore.lifetimeSubSku)) {
                purchaseStore.setState(purchaseStore.keyFor(sku), false);
            }
        }

        ResultCallback subsCallback = new ResultCallback(this, 2);

        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS).build(), subsCallback);
    }

    @Override
    public final void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // The flag is cleared for every result, including cancellation and errors, so a new flow
        // can start afterwards.
        billingFlowActive = false;
        // Passing null reports an empty product id.
        reportBillingState(null, false);

        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            Iterator<Purchase> it = purchases.iterator();
            while (it.hasNext()) {
                Purchase purchase = it.next();

                // Only the first product id decides token storage; a monthly subscription's token
                // is saved so getStoredPurchaseToken can later supply it as oldPurchaseToken.
                String productId = purchase.getProducts().get(0);
                String token = purchase.getPurchaseToken();

                if (productId.equals(subMonthSku)) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
                    String key = prefsKeyPrefix + productId;
                    prefs.edit().putString(key, token).apply();
                }

                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    List<String> products = purchase.getProducts();
                    for (String sku : products) {
                        if (inappSkus.contains(sku)) {
                            purchaseStore.markPurchased(sku);
                            purchaseStore.applyPurchase(sku);
                        }
                    }
                }

                // processPurchase repeats the entitlement step for the same purchase before
                // acknowledging or consuming it.
                processPurchase(purchase);
            }
        }
    }

    /**
     * Writes four Crashlytics custom keys: the flow flag, the product id (empty for null),
     * store-app availability and the installer package, which is "none" when the installer is null
     * and "unknown" when the context is null or the lookup throws. Any Throwable is swallowed, so
     * reporting never interrupts the billing path.
     */
    public final void reportBillingState(String productId, boolean inFlow) {
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            String flowStr = Boolean.toString(inFlow);
            crashlytics.setCustomKey("billing_flow_active", flowStr);

            String safeProductId = productId != null ? productId : "";
            crashlytics.setCustomKey("billing_flow_product_id", safeProductId);

            String storeAvail = Boolean.toString(isPlayStoreInstalled(appContext));
            crashlytics.setCustomKey("billing_play_store_available", storeAvail);

            String installerName;
            if (appContext != null) {
                try {
                    PackageManager pm = appContext.getPackageManager();
                    String installer;
                    // API 30 and above use getInstallSourceInfo; older releases fall back to
                    // getInstallerPackageName, deprecated from API 30.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        installer = pm.getInstallSourceInfo(appContext.getPackageName()).getInstallingPackageName();
                    } else {
                        installer = pm.getInstallerPackageName(appContext.getPackageName());
                    }
                    installerName = installer != null ? installer : "none";
                } catch (Exception e) {
                    installerName = "unknown";
                }
            } else {
                installerName = "unknown";
            }

            crashlytics.setCustomKey("billing_installer_package", installerName);
        } catch (Throwable t) {
        }
    }

    /**
     * Uses the same key scheme as onPurchasesUpdated and getStoredPurchaseToken; apply writes
     * asynchronously, and a later write for the same id overwrites the token.
     */
    public final void storeTokenForPurchase(Purchase purchase, String productId) {
        String token = purchase.getPurchaseToken();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        String key = prefsKeyPrefix + productId;
        prefs.edit().putString(key, token).apply();
    }

    /**
     * Does nothing without an activity; otherwise the refresh, UiRunnable with selector 3, is
     * posted to the UI thread, so callers need not be on it.
     */
    public final void refreshUi() {
        if (activity == null) return;

        Runnable uiRefresh = new UiRunnable(this, 3);
        activity.runOnUiThread(uiRefresh);
    }

}
