/*
 * Keeps only the categories of a search result stream whose item list is neither null nor empty. A
 * null stream gives null.
 */
package flipboard.service

import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultStream
import io.reactivex.functions.Function

object CategoryNonEmptyFilter : Function<SearchResultStream, List<SearchResultCategory>?> {
    override fun apply(it: SearchResultStream): List<SearchResultCategory>? {
        return it.stream?.filterTo(ArrayList()) { !it.searchResultItems.isNullOrEmpty() }
    }
}
