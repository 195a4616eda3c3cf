/*
 * Callback run when the ad manager reports a received ad: it logs the ad's min_pages_before_shown
 * offset and posts an ItemCallbacks built around itself to FlipboardManager.
 */
package flipboard.activities;

import flipboard.service.AdManager2;
import flipboard.service.FlipboardManager;

class AdReceivedFunction implements kotlin.jvm.functions.Function1<AdManager2.AdHolder, Object> {
    final DetailActivity activity;

    AdReceivedFunction(DetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object invoke(AdManager2.AdHolder adHolder) {
        AdManager2.log.info("AD_RECEIVED callback with offset %s", adHolder.ad.min_pages_before_shown);
        ItemCallbacks listener = new ItemCallbacks(this);
        FlipboardManager.getInstance().post(listener);
        return null;
    }
}
