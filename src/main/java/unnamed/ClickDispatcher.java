/*
 * Routes a click to one purchase flow of the shared billing manager, picked by the action code
 * fixed at construction. Every branch first registers the click with the view and then launches a
 * billing flow for one product id. Some branches also pass the stored purchase token of another
 * subscription. Three branches choose between two product ids by whether the billing singleton
 * reports itself enabled.
 */
package unnamed;

import android.view.View;

public final class ClickDispatcher implements View.OnClickListener {
  /**
   * Selects the branch in onClick; codes 0 to 8 have their own case and any other value falls to
   * the default yearly branch.
   */
  public final int action;
  public final PlayBillingManager manager;

  public ClickDispatcher(PlayBillingManager playBillingManager, int action) {
    this.action = action;
    manager = playBillingManager;
  }

  @Override
  public final void onClick(View view) {
    PlayBillingManager playBillingManager = manager;
    String replacedSku;
    switch (action) {
      case 0:
        SliderUtils.registerClick(view);
        // A plain purchase with a null token, so no existing subscription is named with it.
        playBillingManager.launchBillingFlow(playBillingManager.subWeeklySku, null);
        break;
      case 1:
        SliderUtils.registerClick(view);
        replacedSku = playBillingManager.subWeeklySku;
        // The weekly subscription's stored token is passed along with the lifetime purchase,
        // linking the new purchase to the weekly one.
        playBillingManager.launchBillingFlow(playBillingManager.subLifetimeSku, playBillingManager.getStoredPurchaseToken(replacedSku));
        break;
      case 2:
        SliderUtils.registerClick(view);
        playBillingManager.launchBillingFlow(playBillingManager.inappWallpaperSet, null);
        break;
      case 3:
        SliderUtils.registerClick(view);
        playBillingManager.launchBillingFlow(playBillingManager.inappUpgradeCp, null);
        break;
      case 4:
        SliderUtils.registerClick(view);
        playBillingManager.launchBillingFlow(playBillingManager.inappDefaultSku, null);
        break;
      case 5:
        SliderUtils.registerClick(view);
        // Here the yearly subscription's token goes with the monthly purchase.
        replacedSku = playBillingManager.subYearSku;
        playBillingManager.launchBillingFlow(playBillingManager.subMonthSku, playBillingManager.getStoredPurchaseToken(replacedSku));
        break;
      case 6:
        SliderUtils.registerClick(view);
        // While the billing singleton is enabled the large tip product is bought, otherwise the
        // small contribution product; cases 7 and 8 make the same kind of choice between their own
        // pair.
        String productId = BillingManager.getInstance().isEnabled()
            ? playBillingManager.inappTipLarge
            : playBillingManager.inappContributeSmall;
        playBillingManager.launchBillingFlow(productId, null);
        break;
      case 7:
        SliderUtils.registerClick(view);
        String proId = BillingManager.getInstance().isEnabled()
            ? playBillingManager.inappContributeMax
            : playBillingManager.inappProUnlock;
        playBillingManager.launchBillingFlow(proId, null);
        break;
      case 8:
        SliderUtils.registerClick(view);
        String lifeId = BillingManager.getInstance().isEnabled()
            ? playBillingManager.inappProLifetime
            : playBillingManager.inappRealtimeLifetime;
        playBillingManager.launchBillingFlow(lifeId, null);
        break;
      // Any action outside 0 to 8 lands here: the yearly purchase is launched with the monthly
      // subscription's stored token, the reverse of case 5.
      default:
        SliderUtils.registerClick(view);
        replacedSku = playBillingManager.subMonthSku;
        playBillingManager.launchBillingFlow(playBillingManager.subYearSku, playBillingManager.getStoredPurchaseToken(replacedSku));
        break;
    }
  }
}
