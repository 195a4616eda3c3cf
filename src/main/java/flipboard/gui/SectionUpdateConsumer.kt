/*
 * Refreshes each section list it receives by passing it to `FeedUpdater.refreshSections` with the
 * flag set to true.
 */
package flipboard.gui

import flipboard.service.FeedUpdater
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal object SectionUpdateConsumer : Consumer<List<Section>> {
    override fun accept(list: List<Section>) {
        FeedUpdater.refreshSections(list, true)
    }
}
