/*
 * Drives the pull-to-refresh spinner from section item events. A triggered fetch turns the spinner
 * on, and a finished fetch or an error turns it off.
 */
package flipboard.gui.board

import flipboard.gui.PullToRefreshLayout
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class RefreshingConsumer(private val refreshView: PullToRefreshLayout) : Consumer<Section.SectionItemEvent> {

    override fun accept(event: Section.SectionItemEvent) {
        when (event) {
            is Section.SectionItemEvent.FetchTriggered -> {
                refreshView.isRefreshing = true
            }
            is Section.SectionItemEvent.FetchStarted,
            is Section.SectionItemEvent.NewItem -> {
            }
            is Section.SectionItemEvent.FetchEnded,
            is Section.SectionItemEvent.Error -> refreshView.isRefreshing = false
        }
    }

}
