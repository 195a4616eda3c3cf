package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.service.FeedUpdater
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * A saved board title or description is logged, confirmed to the user and shown by reloading the
 * section.
 */
internal class EditTitleSuccessListener(
        private val section: Section,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String,
        private val activity: FlipboardActivity
) : Consumer<Any> {
    override fun accept(response: Any) {
        MagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.edit_title_description, navMethod, navFrom, 1)
        activity.toaster.showSuccess(activity.getString(R.string.done_button))
        FeedUpdater.refreshSection(section, true)
    }
}
