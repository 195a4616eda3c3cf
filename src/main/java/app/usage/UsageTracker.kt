/*
 * Submits prompt events in the general category, each carrying the prompt's type and method; the
 * two methods differ only in the action: display when shown, tap_action when tapped.
 */
package app.usage

import flipboard.toolbox.usage.UsageEvent
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory

/** Submits the usage events of prompts: shown, and tapped. */
object UsageTracker {

    @JvmStatic
    fun logDisplayed(type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData) {
        // Builds the same event as UsageEventTracker.trackEvent; nothing is returned, so the
        // caller cannot extend it.
        UsageEvent.create(EventAction.display, EventCategory.general)
                .set(CommonEventData.type, type)
                .set(CommonEventData.method, method)
                .submit()
    }

    @JvmStatic
    fun logTapped(type: UsageEvent.EventDataType, method: UsageEvent.MethodEventData) {
        UsageEvent.create(EventAction.tap_action, EventCategory.general)
                .set(CommonEventData.type, type)
                .set(CommonEventData.method, method)
                .submit()
    }
}
