/*
 * Robolectric tests of the store screen, run against the PlayStoreStandIn that PlayStoreSetup
 * installs. The static product ids are replaced before each test and the static sale expiry is
 * reset after it, because both outlive a test. Each test opens MainActivity, taps the store button
 * and waits until the billing manager has prices. Billing answers come on other threads, so await
 * polls its condition while idling the main looper. Results are read from the store object
 * (launched products, acknowledgements, owned purchases) and from PurchaseStatus flags.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import billing.PlayStoreStandIn;

import com.android.billingclient.api.ProxyBillingActivity;
import com.talvozo.chillwallpaperproject.MainActivity;
import com.talvozo.chillwallpaperproject.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private PlayStoreStandIn store;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Test product ids: the app's own ids stay hidden.
        for (int i = 0; i < BillingProductIds.skus.length; i++) BillingProductIds.skus[i] = "sku" + i;
        store = PlayStoreSetup.install(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // The ids and the sale expiry are static, so they are reset here for the next test.
        for (int i = 0; i < BillingProductIds.skus.length; i++) BillingProductIds.skus[i] = CryptoUtils.getDec("");
        BillingManager.getInstance().expiryMillis = 0;
    }

    private StoreFragment openStore() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.findViewById(R.id.navStoreButton).performClick();
        // The fragment is read only after prices have loaded.
        await(() -> activity.playBillingManager != null && !activity.playBillingManager.prices.isEmpty());
        return (StoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Billing answers on the library's own threads: run the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) {
        // A five-second deadline; the test fails with "timed out" if the condition never holds.
        long end = System.nanoTime() + 5_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    @Test
    public void storeOpensUnpaidAndABuyCompletesNothing() {
        StoreFragment fragment = openStore();
        assertEquals(View.VISIBLE, fragment.pButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.cpButton.getVisibility());
        assertEquals(View.VISIBLE, fragment.dynamicWeatherCard.getVisibility());
        assertEquals(View.GONE, fragment.flashSaleBanner.getVisibility());
        assertEquals(activity.getString(R.string.become_u),
                ((TextView) fragment.realTimeCard.findViewById(R.id.tv_weather_pro_price)).getText().toString());
        // The price label is filled in after the prices arrive, so it needs its own wait.
        await(() -> "$0.99".equals(fragment.pButton.getText().toString()));

        fragment.pButton.performClick();
        await(() -> !store.launchedProducts.isEmpty());
        assertEquals("sku12", store.launchedProducts.get(0));
        // The purchase flow is started through the billing library's ProxyBillingActivity.
        Intent flow = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProxyBillingActivity.class.getName(), flow.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        // No purchase is reported back, so the flags stay 0 and the buy button stays visible.
        assertEquals(0, PurchaseStatus.getInstance(activity).getStatusFlags());
        assertEquals(View.VISIBLE, fragment.pButton.getVisibility());
    }

    @Test
    public void purchasesTheStoreReportsAreProcessedAndUnlock() throws Exception {
        // The purchases are reported before the store opens, so they are processed when billing
        // connects.
        String pro = store.reportPurchase("sku12", "inapp");
        String wallpaperSet = store.reportPurchase("sku14", "inapp");
        String support = store.reportPurchase("sku0", "inapp");
        StoreFragment fragment = openStore();
        PurchaseStatus status = PurchaseStatus.getInstance(activity);
        await(() -> status.getStatusFlags() != 0 && fragment.pButton.getVisibility() == View.GONE);

        assertTrue(store.isAcknowledged(pro) && store.isAcknowledged(wallpaperSet));
        // The sku0 purchase leaves the store's owned map, while sku12 and sku14 are acknowledged.
        await(() -> !store.owned.containsKey(support));
        // The bundle flags are 1 | 2 = 3 and the scene flags are 0x1F, yet isPurchased stays
        // false. The dynamic weather card is hidden.
        assertEquals(1 | 2, status.getBundleFlags());
        assertEquals(0x1F, status.getSceneFlags());
        assertFalse(status.isPurchased());
        assertEquals(View.GONE, fragment.dynamicWeatherCard.getVisibility());
    }

    @Test
    public void restoreDropsWhatIsNoLongerOwnedAndGrantsSubscriptions() throws Exception {
        PurchaseStatus status = PurchaseStatus.getInstance(RuntimeEnvironment.getApplication());
        // sku12 is marked locally but not reported by the store, so the restore drops it. The
        // reported yearly subscription sku11 sets status 2048 and stores its token.
        status.markPurchased("sku12");
        String year = store.reportPurchase("sku11", "subs");
        StoreFragment fragment = openStore();
        View yearButton = fragment.realTimeCard.findViewById(R.id.ul_r_t_w_button_year);
        await(() -> store.isAcknowledged(year) && yearButton.getVisibility() == View.GONE);

        assertEquals(2048, status.getStatusFlags());
        assertTrue(status.isPurchased());
        assertEquals(year, activity.playBillingManager.getStoredPurchaseToken("sku11"));
    }

    @Test
    public void flashSaleCountsDownAndEnds() throws InterruptedException {
        StoreFragment fragment = openStore();
        // The sale is checked on resume against the wall clock, and ends two seconds from now.
        BillingManager.getInstance().expiryMillis = System.currentTimeMillis() + 2000;
        controller.pause().resume();
        assertEquals(View.VISIBLE, fragment.flashSaleBanner.getVisibility());
        assertEquals(View.VISIBLE, fragment.flashSaleAnnualText.getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second in, the countdown reads under ten seconds.
        assertTrue(fragment.countdownText.getText().toString().startsWith("00:00:0"));
        // The expiry is compared with the wall clock, which idling the looper does not move, so
        // real time must pass.
        Thread.sleep(2100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.GONE, fragment.flashSaleBanner.getVisibility());
        assertEquals(View.GONE, fragment.flashSaleAnnualText.getVisibility());
    }
}
