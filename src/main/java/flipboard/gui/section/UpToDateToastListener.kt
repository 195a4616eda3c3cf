/*
 * Shows an up-to-date snackbar when a section event concerns the presenter's current section.
 */
package flipboard.gui.section

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.service.Section
import flipboard.util.FlipboardUtils
import io.reactivex.functions.Consumer

internal class UpToDateToastListener(private val section: SectionPresenter,
                                        private val activity: FlipboardActivity) : Consumer<Section.SectionEvent> {
    override fun accept(event: Section.SectionEvent) {
        // Uses equality rather than identity, and events for any other section are ignored.
        if (section.section == event.section) {
            FlipboardUtils.showSnackbar(section.rootView, activity, R.string.your_feed_is_up_to_date, -1)
        }
    }
}
