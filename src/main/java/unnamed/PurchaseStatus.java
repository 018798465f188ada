package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Persistent purchase state: one boolean per product, false until the billing path records a
 * purchase. The flag words that the store, the scene and the weather read are derived from it.
 */
public final class PurchaseStatus {
    public static PurchaseStatus instance;

    public final Context context;
    public final SharedPreferences prefs;

    public final String proUnlockSku, unlockLifetimeSku, realtimeLifetimeSku, contributeSmallSku;
    public final String unlockAllSku, unlockWeatherSku, contributeLargeSku, wallpaperSetSku;
    public final String upgradeCpSku, weatherLifetimeSku, proLifetimeSku;
    public final String tipBasicSku, tipMediumSku, tipLargeSku, contributeMaxSku;
    public final String monthSubSku, yearSubSku, weeklySubSku, lifetimeSubSku;

    private PurchaseStatus(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("purchase_status", Context.MODE_PRIVATE);
        // Same indexes as PlayBillingManager's fields.
        String[] skus = BillingProductIds.skus;
        weatherLifetimeSku = skus[1];
        unlockAllSku = skus[2];
        tipBasicSku = skus[3];
        unlockWeatherSku = skus[4];
        tipMediumSku = skus[5];
        contributeLargeSku = skus[6];
        upgradeCpSku = skus[7];
        weeklySubSku = skus[8];
        monthSubSku = skus[9];
        contributeSmallSku = skus[10];
        yearSubSku = skus[11];
        proUnlockSku = skus[12];
        lifetimeSubSku = skus[13];
        wallpaperSetSku = skus[14];
        unlockLifetimeSku = skus[15];
        realtimeLifetimeSku = skus[16];
        tipLargeSku = skus[17];
        contributeMaxSku = skus[18];
        proLifetimeSku = skus[19];
    }

    /** One instance per application. */
    public static synchronized PurchaseStatus getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PurchaseStatus(app);
        }
        return instance;
    }

    public String keyFor(String sku) {
        return "purchased_" + sku;
    }

    /** Second record of a product; the restore resets the tip products' state here. */
    public String altKeyFor(String sku) {
        return "supported_" + sku;
    }

    public void setState(String key, boolean owned) {
        prefs.edit().putBoolean(key, owned).apply();
    }

    public void markPurchased(String sku) {
        setState(keyFor(sku), true);
    }

    public void applyPurchase(String sku) {
        setState(altKeyFor(sku), true);
    }

    private boolean owns(String sku) {
        return prefs.getBoolean(keyFor(sku), false);
    }

    /** The tip products are kept under altKeyFor, where the restore resets them. */
    private boolean ownsAlt(String sku) {
        return prefs.getBoolean(altKeyFor(sku), false);
    }

    /**
     * Store bits: 1 pro, 2 the weather-sync card's product, 4 real-time weather lifetime, 16 weather pro, 32 ultimate upgrade,
     * 64 ultimate, 128 pass, 256 annual lifetime, 512 and 4096 lifetime, 1024 real-time weather
     * month, 2048 real-time weather year. ClickDispatcher sells a sale product in place of a
     * regular one (contributeMax for proUnlock, tipLarge for contributeSmall, proLifetime for
     * realtimeLifetime): each pair grants the same bit.
     */
    public int getStatusFlags() {
        int flags = 0;
        if (owns(proUnlockSku) || ownsAlt(contributeMaxSku)) flags |= 1;
        if (owns(wallpaperSetSku)) flags |= 2;
        if (owns(realtimeLifetimeSku) || owns(proLifetimeSku) || owns(weatherLifetimeSku)) flags |= 4;
        if (owns(unlockWeatherSku)) flags |= 16;
        if (owns(upgradeCpSku)) flags |= 32;
        if (owns(unlockAllSku)) flags |= 64;
        if (owns(weeklySubSku)) flags |= 128;
        if (owns(unlockLifetimeSku)) flags |= 256;
        if (owns(contributeSmallSku) || ownsAlt(tipLargeSku)) flags |= 512;
        if (owns(monthSubSku)) flags |= 1024;
        if (owns(yearSubSku)) flags |= 2048;
        if (owns(lifetimeSubSku)) flags |= 4096;
        return flags;
    }

    /** The bundles the scene gate reads: the same bits as the store's. */
    public int getBundleFlags() {
        return getStatusFlags();
    }

    /** Single scenes (bits 1 to 16); the wallpaper set holds them all. */
    public int getSceneFlags() {
        return owns(wallpaperSetSku) ? 0x1F : 0;
    }

    /** Real-time (premium) weather: any weather purchase, or an ultimate or lifetime one. */
    public boolean isPurchased() {
        return (getStatusFlags() & (4 | 16 | 64 | 512 | 1024 | 2048 | 4096)) != 0;
    }
}
