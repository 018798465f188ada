/*
 * Makes a billing bind on Robolectric reach a PlayStoreStandIn object. The com.android.vending
 * package is installed and enabled, and its billing service is listed with a BIND intent filter so
 * the intent resolves. Binding that component then hands back the store, which is returned so a
 * test can use it.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import billing.PlayStoreStandIn;

import org.robolectric.shadows.ShadowPackageManager;

/** Puts the billing stand-in where the Play Store's billing service would answer. */
public final class PlayStoreSetup {
    public static PlayStoreStandIn install(Application app) {
        PlayStoreStandIn store = new PlayStoreStandIn(app);
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo vending = new PackageInfo();
        vending.packageName = "com.android.vending";
        vending.applicationInfo = new ApplicationInfo();
        vending.applicationInfo.packageName = vending.packageName;
        vending.applicationInfo.enabled = true;
        pm.installPackage(vending);
        ComponentName service = new ComponentName(vending.packageName, "com.android.vending.billing.InAppBillingService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        // Without this mapping the shadow bind would have no service object to connect.
        shadowOf(app).setComponentNameAndServiceForBindService(service, store);
        return store;
    }
}
