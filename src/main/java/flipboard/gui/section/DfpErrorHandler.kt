package flipboard.gui.section

import android.util.Log
import flipboard.gui.FLToast
import flipboard.service.Section
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer

/**
 * Handles a failed ad request for a sponsored collection.
 *
 * @param owner paginator whose pages would have received the sponsored collection
 * @param newItem event carrying the sponsored collection item
 */
internal class DfpErrorHandler(
    private val owner: SectionPaginator,
    private val newItem: Section.SectionItemEvent.NewItem
) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        // The toast appears only when companion toasts are enabled and an activity is available.
        if (owner.isCompanionToastEnabled) {
            owner.activityProvider.invoke()?.let {
                FLToast.showError(
                    it,
                    "Dfp did not return an ad for sponsored collection. Collection title  ${newItem.item().title}"
                )
            }
        }

        val log = paginator
        if (log.isEnabled) {
            // The main logger uses the bare tag, and other loggers append their name. A null
            // message is logged as "null".
            Log.d(
                if (log == FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name,
                t.message.toString()
            )
        }
    }
}
