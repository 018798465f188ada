package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvozo.chillwallpaperproject.MainActivity;
import com.talvozo.chillwallpaperproject.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public final class PlayBillingManager implements p21 {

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

    public final HashMap<String, String> prices = new HashMap<>();
    public final HashMap<String, Long> priceAmountMicros = new HashMap<>();
    public final HashMap<String, String> currencyCodes = new HashMap<>();
    public final ArrayList<h11> productDetailsList = new ArrayList<>();
    public final PurchaseStatus purchaseStore;
    public final HashSet<String> inappSkus;
    public final HashSet<String> subSkus;
    public final nh billingClient;
    public final String prefsKeyPrefix;
    public Context appContext;
    public MainActivity activity;
    public ActivityCallback uiListener;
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
    public boolean billingFlowActive = false;

    public PlayBillingManager(MainActivity activity, Context appContext, View rootView) {
        this.appContext = appContext.getApplicationContext();
        this.activity = activity;
        this.rootView = rootView;

        String[] skus = BillingProductIds.skus;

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

        if (rootView != null) {
            bindViews(rootView);
        }

        purchaseStore = PurchaseStatus.getInstance(this.appContext);

        PreferenceHelper.getPreferences(this.appContext).edit()
                .putFloat(CryptoUtils.getDec(""), (float) Double.longBitsToDouble(4614256656552045848L))
                .apply();

        // Billing client setup with this class as the purchases listener
        Context context = this.appContext;
        h4 builder = new h4(context);
        builder.c = this;
        builder.a = new c20(18);
        if (context == null) {
            l1.f("Please provide a valid Context.");
            throw null;
        }
        if (builder.c == null) {
            l1.f("Please provide a valid listener for purchases updates.");
            throw null;
        }
        if (builder.a == null) {
            l1.f("Pending purchases for one-time products must be supported.");
            throw null;
        }
        PlayBillingManager listener = (PlayBillingManager) builder.c;
        c20 pendingPurchases = (c20) builder.a;
        nh client;
        if (listener != null) {
            PlayBillingManager purchasesListener = (PlayBillingManager) builder.c;
            client = builder.a()
                    ? new dl2(pendingPurchases, context, purchasesListener, builder)
                    : new nh(pendingPurchases, context, purchasesListener, builder);
        } else {
            client = builder.a()
                    ? new dl2(pendingPurchases, context, builder)
                    : new nh(pendingPurchases, context, builder);
        }
        this.billingClient = client;

        startConnection();
    }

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

    public final void startConnection() {
        nh client = this.billingClient;

        if (client.G()) {
            return;
        }

        // Play Store yoksa baglanmaya calisma
        if (!isPlayStoreInstalled(appContext)) {
            return;
        }

        client.f(new AppConfig(this, 6));
    }

    public final String getStoredPurchaseToken(String sku) {
        return PreferenceHelper.getPreferences(appContext).getString(
                prefsKeyPrefix + sku,
                null
        );
    }

    public final void processPurchase(o21 purchase) {
        if (purchase.a() != 1) {
            purchase.a();
            return;
        }

        ArrayList<String> products = purchase.c();
        for (String sku : products) {
            if (inappSkus.contains(sku)) {
                purchaseStore.markPurchased(sku);
                purchaseStore.applyPurchase(sku);
            }
        }

        boolean acknowledged = purchase.c.optBoolean("acknowledged", true);

        nh client = this.billingClient;

        if (!acknowledged) {
            String purchaseToken = purchase.b();
            if (purchaseToken == null) {
                l1.f("Purchase token must be set");
                return;
            }

            sg2 params = new sg2();
            params.b = purchaseToken;
            client.a(params, new ResultCallback(this, 0));
        } else if (this.uiListener != null) {
            activity.runOnUiThread(new UiRunnable(this, 1));
        }

        boolean isDefaultSku = false;
        ArrayList<String> prods = purchase.c();
        for (String sku : prods) {
            if (sku.equals(inappDefaultSku)) {
                isDefaultSku = true;
                break;
            }
        }

        if (isDefaultSku) {
            String purchaseToken = purchase.b();
            if (purchaseToken == null) {
                l1.f("Purchase token must be set");
                return;
            }

            rn2 consumeParams = new rn2();
            consumeParams.b = purchaseToken;
            client.b(consumeParams, new l1(19));
        }
    }

    public final void bindViews(View root) {
        cpButton = root.findViewById(R.id.ul_cp_button);
        cpUpgradeButton = root.findViewById(R.id.ul_cp_u_button);
        proButton = root.findViewById(R.id.ul_p_button);
        unlockLifetimeButton = root.findViewById(R.id.ul_u_lt_button);
        unlockWallpaperButton = root.findViewById(R.id.unlock_l_w_button);
        upgradeLifetimeButton = root.findViewById(R.id.ul_upg_lt_button);

        TextView titleView = root.findViewById(R.id.ul_c_u_p_sum);
        View realTimeView = root.findViewById(R.id.real_time_card);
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

    public final void launchBillingFlow(String productId, String oldPurchaseToken) {
        h11 product = null;
        for (h11 p : productDetailsList) {
            if (p.c.equals(productId)) {
                product = p;
                break;
            }
        }
        if (product == null) return;
        if (billingFlowActive) return;

        nh client = this.billingClient;
        if (!client.G()) return;
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
        if (!isPlayStoreInstalled(appContext)) return;

        lq0 pdpBuilder = new lq0(10);
        pdpBuilder.b = product;
        String id = product.c;
        if (product.a() != null) {
            String oneTimeOfferToken = product.a().d;
            if (oneTimeOfferToken != null) {
                pdpBuilder.c = oneTimeOfferToken;
            }
        }

        if (subSkus.contains(id)) {
            List offers = product.h;
            if (offers == null || offers.isEmpty()) return;

            // Base plan offer: the first one without offer tags
            String chosenToken = "";
            for (Object entry : offers) {
                g11 offer = (g11) entry;
                if (offer.c.isEmpty()) {
                    chosenToken = offer.a;
                    break;
                }
            }
            if (chosenToken.isEmpty()) return;
            if (TextUtils.isEmpty(chosenToken)) {
                l1.f("offerToken can not be empty");
                return;
            }
            pdpBuilder.c = chosenToken;

            if (oldPurchaseToken != null && !oldPurchaseToken.isEmpty()) {
                boolean hasOldPurchase = !(TextUtils.isEmpty(oldPurchaseToken) && TextUtils.isEmpty(null));
                boolean noExternalTransactionId = TextUtils.isEmpty(null);
                if (hasOldPurchase && !noExternalTransactionId) {
                    l1.f("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                    return;
                }
                if (!hasOldPurchase && noExternalTransactionId) {
                    l1.f("Old SKU purchase information(token/id) or original external transaction id must be provided.");
                    return;
                }

                ph oldPurchaseInfo = new ph();
                oldPurchaseInfo.b = oldPurchaseToken;
                oldPurchaseInfo.a = 2;

                lq0 builder = new lq0(9);
                e defaultUpdateParams = new e();
                defaultUpdateParams.b = 0;
                defaultUpdateParams.a = true;
                builder.c = defaultUpdateParams;
                List oldPurchaseList = Collections.singletonList(new oh(pdpBuilder));
                builder.b = new ArrayList<>(oldPurchaseList);

                e updateParams = new e();
                updateParams.c = oldPurchaseInfo.b;
                updateParams.b = oldPurchaseInfo.a;
                builder.c = updateParams;
                qh billingFlowParams = builder.h();

                billingFlowActive = true;
                reportBillingState(id, true);
                if (client.d(this.activity, billingFlowParams).a != 0) {
                    billingFlowActive = false;
                    reportBillingState(id, false);
                    return;
                }
                return;
            }
        }

        lq0 builder = new lq0(9);
        e defaultUpdateParams = new e();
        defaultUpdateParams.b = 0;
        defaultUpdateParams.a = true;
        builder.c = defaultUpdateParams;
        List purchaseList = Collections.singletonList(new oh(pdpBuilder));
        builder.b = new ArrayList<>(purchaseList);

        qh params = builder.h();

        billingFlowActive = true;
        reportBillingState(id, true);
        if (client.d(this.activity, params).a != 0) {
            billingFlowActive = false;
            reportBillingState(id, false);
        }
    }

    // Refreshes cached prices, resets stored states, then queries inapp and subs purchases
    public final void queryAllPurchases() {
        prices.clear();
        priceAmountMicros.clear();
        currencyCodes.clear();

        for (h11 p : productDetailsList) {
            String id = p.c;
            List offers = p.h;

            String formattedPrice = "";
            long microPrice = 0L;
            String currency = "";

            if (p.a() != null) {
                d11 pi = p.a();
                formattedPrice = pi.a;
                microPrice = pi.b;
                currency = pi.c;
            } else if (offers != null && !offers.isEmpty()) {
                e11 phase = (e11) ((g11) offers.get(0)).b.a.get(0);
                formattedPrice = phase.a;
                microPrice = phase.b;
                currency = phase.c;
            }

            prices.put(id, formattedPrice);
            priceAmountMicros.put(id, microPrice);
            currencyCodes.put(id, currency);
        }

        refreshUi();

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

        ResultCallback inappCallback = new ResultCallback(this, 1);
        nh client = this.billingClient;

        w72 task = new w72(client, inappCallback, "inapp");
        jl2 timeoutTask = new jl2(16, client, inappCallback);

        if (nh.h(task, 30000L, timeoutTask, client.i(), client.g()) == null) {
            sh error = client.l();
            client.t(25, 9, error);
            oh2 em = ji2.b;
            inappCallback.b(error, aj2.e);
        }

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

        w72 subsTask = new w72(client, subsCallback, "subs");
        jl2 subsTimeout = new jl2(16, client, subsCallback);

        if (nh.h(subsTask, 30000L, subsTimeout, client.i(), client.g()) == null) {
            sh error2 = client.l();
            client.t(25, 9, error2);
            oh2 em2 = ji2.b;
            subsCallback.b(error2, aj2.e);
        }
    }

    @Override
    public final void h(sh result, List purchases) {
        billingFlowActive = false;
        reportBillingState(null, false);

        int responseCode = result.a;
        if (responseCode == 0 && purchases != null) {
            Iterator it = purchases.iterator();
            while (it.hasNext()) {
                o21 purchase = (o21) it.next();

                String productId = (String) purchase.c().get(0);
                String token = purchase.b();

                if (productId.equals(subMonthSku)) {
                    SharedPreferences prefs = PreferenceHelper.getPreferences(appContext);
                    String key = prefsKeyPrefix + productId;
                    prefs.edit().putString(key, token).apply();
                }

                if (purchase.a() == 1) {
                    ArrayList<String> products = purchase.c();
                    for (String sku : products) {
                        if (inappSkus.contains(sku)) {
                            purchaseStore.markPurchased(sku);
                            purchaseStore.applyPurchase(sku);
                        }
                    }
                }

                processPurchase(purchase);
            }
        }
    }

    public final void reportBillingState(String productId, boolean inFlow) {
        try {
            z60 crashlytics = (z60) u60.d().b(z60.class);
            if (crashlytics == null) {
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            gt core = crashlytics.a;
            String flowStr = Boolean.toString(inFlow);
            ((tu) core.o.b).a(new vp(1, core, "billing_flow_active", flowStr));

            String safeProductId = productId != null ? productId : "";
            ((tu) core.o.b).a(new vp(1, core, "billing_flow_product_id", safeProductId));

            String storeAvail = Boolean.toString(isPlayStoreInstalled(appContext));
            ((tu) core.o.b).a(new vp(1, core, "billing_play_store_available", storeAvail));

            String installerName;
            if (appContext != null) {
                try {
                    PackageManager pm = appContext.getPackageManager();
                    String installer;
                    if (Build.VERSION.SDK_INT >= 30) {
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

            gt core4 = crashlytics.a;
            ((tu) core4.o.b).a(new vp(1, core4, "billing_installer_package", installerName));
        } catch (Throwable t) {
        }
    }

    public final void storeTokenForPurchase(o21 purchase, String productId) {
        String token = purchase.b();
        SharedPreferences prefs = PreferenceHelper.getPreferences(appContext);
        String key = prefsKeyPrefix + productId;
        prefs.edit().putString(key, token).apply();
    }

    public final void refreshUi() {
        if (activity == null) return;

        Runnable uiRefresh = new UiRunnable(this, 3);
        activity.runOnUiThread(uiRefresh);
    }

}
