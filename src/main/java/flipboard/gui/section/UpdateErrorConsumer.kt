/*
 * Error consumer for a board edit: it submits a section edit usage event with success 0 and the
 * navigation source, then shows the edit-failed message in the activity.
 */
package flipboard.gui.section

import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.MessageHelper
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * A board edit failed: logs it and tells the user.
 */
internal class UpdateErrorConsumer(
    private val section: Section,
    private val navFrom: String,
    private val activity: FlipboardActivity
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        val event = UsageEventTracker.create(UsageEvent.EventCategory.section, UsageEvent.EventAction.edit, section)
        // The same event shape as a successful edit; only the success value differs.
        event.set(UsageEvent.CommonEventData.success, 0)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.submit()
        MessageHelper.showError(activity, activity.getString(R.string.magazine_edit_failed))
    }
}
