/*
 * Reloads the owning suggestion panel on every event it receives, whatever its kind; the panel's
 * stream filters events beforehand.
 */
package flipboard.gui.search

import io.reactivex.functions.Consumer

internal class RecentSearchUpdatedListener(private val owner: SuggestedSearchPanel) : Consumer<SearchEvents.SearchEvent> {
    override fun accept(event: SearchEvents.SearchEvent) {
        owner.refresh()
    }

}
