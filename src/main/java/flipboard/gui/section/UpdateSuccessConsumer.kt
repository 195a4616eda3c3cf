/*
 * Success consumer for a board edit: it submits a section edit usage event with success 1 and the
 * navigation source, then passes the response to onSuccess.
 */
package flipboard.gui.section

import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.model.BoardsResponse
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * A board edit succeeded: logs it and hands the updated board to [onSuccess].
 */
internal class UpdateSuccessConsumer(
    private val onSuccess: (BoardsResponse) -> Unit,
    private val section: Section,
    private val navFrom: String,
    private val activity: FlipboardActivity
) : Consumer<BoardsResponse> {
    override fun accept(response: BoardsResponse) {
        val event = UsageEventTracker.create(UsageEvent.EventCategory.section, UsageEvent.EventAction.edit, section)
        event.set(UsageEvent.CommonEventData.success, 1)
        event.set(UsageEvent.CommonEventData.nav_from, navFrom)
        event.submit()
        // Runs only after the event has been submitted.
        onSuccess(response)
    }
}
