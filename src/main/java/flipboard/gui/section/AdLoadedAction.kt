/*
 * Decides how a newly loaded ad is placed in a paginator's page sequence. The whole decision runs
 * while holding the paginator's monitor. Non-native ads become a full-page ad. Native ads are
 * dropped if the item filter rejects them. Otherwise an MRAID item gets an MraidAdItemView, and
 * placement is deferred until that view reports it has loaded. Any other native ad is stored and
 * placed right away.
 */
package flipboard.gui.section

import android.util.Log
import flipboard.activities.FlipboardActivity
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger
import flipboard.gui.section.item.MraidAdItemView
import app.json.GsonHelper

/**
 * Its owner and holder are public so that AdMraidLoadedAction can finish the placement later.
 */
internal class AdLoadedAction(val owner: SectionPaginator, val holder: AdManager2.AdHolder) : Function0<Unit> {

    override fun invoke() {
        // Locks on the paginator so that checking and replacing adHolder2 and placing the ad
        // happen as one step.
        synchronized(owner) {
            val ad = holder.ad
            // Non-native ads skip the item filter and the MRAID check and go straight to full-page
            // placement.
            if (!ad.isNative) {
                val log = AdTraceLogger.paginator
                if (log.isEnabled) {
                    Log.d(if (log == FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + log.name, "It's full page!")
                }
                AdManager2.log.info("full page ad received with offset %s", holder.ad.min_pages_before_shown)
                SectionPaginator.placeFullPageAd(owner)
            } else {
                val log = AdTraceLogger.paginator
                if (log.isEnabled) {
                    Log.d(if (log == FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + log.name, "It's native!")
                }
                // A filtered native ad is neither stored nor placed, and no further callback is
                // set up.
                if (!FlipboardManager.instance.itemFilter.isFiltered(holder.ad.item)) {
                    // Finding a pending ad here is only reported. Execution continues, so the new
                    // holder takes the existing one's place.
                    if (owner.adHolder2 != null) {
                        CrashReporter.reportCrash(IllegalStateException("Trying to place a new ad when we still had an ad to place"), "Existing ad is:\n " + GsonHelper.toJson(owner.adHolder2) + "\n\n" +
                                "New ad is:\n" + GsonHelper.toJson(holder.ad) + "\n\n" +
                                "Same: " + (owner.adHolder2 === holder))
                    }
                    // A null activity means no MRAID view can be built, so the ad falls through to
                    // immediate placement.
                    val activity = owner.activityProvider.invoke() as FlipboardActivity?
                    if (activity != null && holder.ad.item != null && holder.ad.item.isMraidAd()) {
                        holder.view = MraidAdItemView(activity).apply {
                            // The paginator update waits for this callback, and
                            // AdMraidLoadedAction takes no lock on the paginator when it runs.
                            setOnMraidViewLoaded(AdMraidLoadedAction(this@AdLoadedAction))
                            bind(null, holder.ad.item)
                        }
                    } else {
                        SectionPaginator.setAdHolder(owner, holder)
                        SectionPaginator.placeAdInSequence(owner)
                    }
                }
            }
        }
    }
}
