package app.usage

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory

/** Usage events of flipping an item into a magazine. */
object FlipUsageEvents {

    /**
     * The start of a flip, from a section with this metadata (its partner and magazine target
     * are reported when known), returned for the caller to submit.
     */
    @JvmStatic
    fun create(meta: Section.Meta?, navFrom: String?): UsageEvent =
            UsageEvent.create(EventAction.tap_action, EventCategory.item)
                    .set(CommonEventData.type, "flip")
                    .set(CommonEventData.partner_id, meta?.partnerId)
                    .set(CommonEventData.target_id, meta?.magazineTarget)
                    .set(CommonEventData.nav_from, navFrom)
}
