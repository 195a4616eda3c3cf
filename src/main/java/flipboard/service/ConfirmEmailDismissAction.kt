/*
 * Serves as the Not now action of the confirm-email dialog built in AlertManager: when invoked, it
 * submits a general click event tagged tap_not_now and confirm_email, carrying the section id and
 * navigation source it was created with.
 */
package flipboard.service

import flipboard.activities.FlipboardActivity
import flipboard.toolbox.usage.UsageEvent

class ConfirmEmailDismissAction(
        val emailAddress: String,
        val activity: FlipboardActivity,
        val sectionId: String?,
        val navFrom: String) : () -> Unit {

    override fun invoke() {
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general).apply {
            set(UsageEvent.CommonEventData.method, "tap_not_now")
            set(UsageEvent.CommonEventData.type, "confirm_email")
            set(UsageEvent.CommonEventData.section_id, sectionId)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            submit()
        }
    }
}
