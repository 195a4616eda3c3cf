/*
 * Runs after a successful read-later save: it logs a read_later usage event for the item and shows
 * a toast naming the service.
 */
package flipboard.util

import flipboard.app.R
import app.ui.StringFormatter
import flipboard.toolbox.usage.UsageEvent

internal class ReadLaterSavedRunnable(
        private val callback: ReadLaterSaveCallback) : Runnable {

    override fun run() {
        // The event's type field takes the service id, and the other fields come from the saved
        // item.
        UsageEvent
                .create(UsageEvent.EventAction.read_later, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.item_id, callback.item.id)
                .set(UsageEvent.CommonEventData.section_id, callback.item.sectionID)
                .set(UsageEvent.CommonEventData.url, callback.item.sourceURL)
                .set(UsageEvent.CommonEventData.item_partner_id, callback.item.partnerID)
                .set(UsageEvent.CommonEventData.item_type, callback.item.type)
                .set(UsageEvent.CommonEventData.type, callback.service.id)
                .submit()

        // The service name fills the saved-to-service format string.
        val toastText = StringFormatter.format(
                callback.activity.getString(R.string.saved_to_read_later_service_format),
                callback.serviceName)

        callback.activity.toaster.show(0, toastText)
    }
}
