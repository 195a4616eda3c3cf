package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * Tells the user the edit failed; the failure is logged only when the section is tracked.
 */
internal class MagazineEditErrorConsumer(
        private val section: Section,
        private val eventType: UsageEvent.EventDataType,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String,
        private val sectionTracking: Boolean,
        private val activity: FlipboardActivity
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        if (sectionTracking) {
            MagazineActions.logMagazineEdit(section, eventType, navMethod, navFrom, 0)
        }
        activity.toaster.showError(activity.getString(R.string.edit_magazine_error_message))
    }
}
