/*
 * Records one ad_placement usage event when invoked. It is a function object, so it can be handed
 * anywhere a no-argument callback is taken. It reads the section, page and flip numbers and the
 * ad's display style and loading time, asks Play services about limited ad tracking, and adds the
 * DFP ad unit found in the section's ad hints. It then submits the event.
 */
package app.usage

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import flipboard.model.Ad
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import flipboard.util.NativeAdHelper
import flipboard.util.logToServer

/** This class is for logging an `ad_placement` usage event */
internal class AdPlacementLogger(
        private val section: Section,
        private val pageNum: Int,
        private val flipCount: Int,
        private val ad: Ad) : () -> Unit {

    override fun invoke() {
        val event = UsageEvent.create(EventAction.ad_placement, EventCategory.general)
        event.set(CommonEventData.section_id, section.remoteId)

        event.set(CommonEventData.type, SectionTypes.usageTypeOf(section))
        event.set(CommonEventData.page_num, pageNum)
        event.set(CommonEventData.flip_count, flipCount)

        // getAdvertisingIdInfo blocks and throws when called on the main thread, so invoke must
        // run on a background thread. Any failure is logged, and the event is still submitted
        // without the success field.
        try {
            val adInfo = AdvertisingIdClient
                    .getAdvertisingIdInfo(FlipboardManager.instance.appContext)
            if (adInfo != null) {
                val isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
                // The success field carries the limit-ad-tracking flag: 1 when the user has it
                // enabled, 0 otherwise.
                event.set(CommonEventData.success, if (isLimitAdTrackingEnabled) 1 else 0)
            }
        } catch (e: Exception) {
            logToServer(e)
        }

        event.set(CommonEventData.display_style, AdDisplayStyles.displayStyleOf(ad))
        event.set(CommonEventData.time_spent, ad.loadingTime.toLong())

        val adHints = section.meta2.adHints
        if (adHints != null) {
            val unit = NativeAdHelper.findDfpAdUnit(adHints)
            if (null != unit) {
                event.set(CommonEventData.target_id, unit.unit_id)
                // The method field gets the unit's "udid" key value, or null when the unit has no
                // key values.
                event.set(CommonEventData.method, unit.kvs?.get("udid"))
            }
        }

        event.submit()
    }
}
