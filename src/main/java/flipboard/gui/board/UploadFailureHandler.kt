/*
 * Handles an error by first logging it through logMagazineEdit with the held section, event type,
 * data and label, whether or not anything is shown. When showError is set, a ServiceStateException
 * leads to the favorites-full alert, and any other error to a generic dialog.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.MagazineActions.logMagazineEdit
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.Section
import flipboard.service.ServiceStateException
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

internal class UploadFailureHandler<T>(
        private val section: Section,
        private val eventType: UsageEvent.EventDataType,
        private val eventData: UsageEvent.MethodEventData,
        private val eventLabel: String,
        private val showError: Boolean,
        private val activity: FlipboardActivity
) : Consumer<Throwable> {
        override fun accept(t: Throwable): Unit {
            logMagazineEdit(section, eventType, eventData, eventLabel, 0)
            if (showError) {
                if (t is ServiceStateException) {
                    // The section's display title is passed to the favorites-full alert.
                    showFavoritesFullAlert(activity, section.displayTitle)
                } else {
                    // Any other error shows a generic alert tagged "error", which asks the user to
                    // try again later.
                    AlertDialogFragment().apply {
                        setTitle(R.string.compose_upload_failed_title)
                        setMessage(R.string.please_try_again_later)
                    }.show(activity, "error")
                }
            }
        }
}
