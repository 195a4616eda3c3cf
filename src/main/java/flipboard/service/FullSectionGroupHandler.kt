package flipboard.service

import flipboard.model.SearchResultItem
import io.reactivex.functions.Predicate

/**
 * Keeps the results that lead somewhere: those with a remote id.
 */
internal object FullSectionGroupHandler : Predicate<SearchResultItem> {
    override fun test(item: SearchResultItem): Boolean = item.remoteid != null
}
