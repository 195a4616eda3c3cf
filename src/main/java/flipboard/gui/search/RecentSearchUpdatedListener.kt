package flipboard.gui.search

import io.reactivex.functions.Consumer

internal class RecentSearchUpdatedListener(private val owner: SuggestedSearchPanel) : Consumer<SearchTracker.SearchEvent> {
    override fun accept(event: SearchTracker.SearchEvent) {
        // The event's contents are ignored, and any update rereads recent searches from
        // preferences.
        owner.refresh()
    }

}
