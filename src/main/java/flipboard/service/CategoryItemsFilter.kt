/*
 * Maps a search result stream to those of its categories that hold at least one item, or to null
 * when the stream is null.
 */
package flipboard.service

import app.ui.isNotNullOrEmpty
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultStream
import io.reactivex.functions.Function

object CategoryItemsFilter : Function<SearchResultStream, List<SearchResultCategory>?> {
    override fun apply(it: SearchResultStream): List<SearchResultCategory>? {
        val stream = it.stream ?: return null
        // The matching categories are copied into a new list, so the stream is not changed.
        return stream.filterTo(ArrayList()) { it.searchResultItems.isNotNullOrEmpty() }
    }
}
