/*
 * Rx function that maps a string to an observable feed item list by calling FeatureFlags.loadItems
 * with the held repository.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class SectionItemsLoader(private val repository: FeatureFlags) : Function<String, Observable<List<FeedItem>>> {

    override fun apply(it: String): Observable<List<FeedItem>> {
        return FeatureFlags.loadItems(repository, it)
    }
}
