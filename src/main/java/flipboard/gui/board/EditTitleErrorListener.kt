package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

/**
 * A board title or description that could not be saved is logged and reported to the user.
 */
internal class EditTitleErrorListener(
        private val section: Section,
        private val navMethod: UsageEvent.MethodEventData,
        private val navFrom: String,
        private val activity: FlipboardActivity
) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        MagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.edit_title_description, navMethod, navFrom, 0)
        activity.toaster.showError(activity.getString(R.string.edit_magazine_error_message))
    }
}
