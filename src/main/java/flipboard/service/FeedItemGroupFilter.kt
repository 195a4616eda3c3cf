/*
 * Passes only feed items that are groups and hold a non-empty items list.
 */
package flipboard.service

import app.ui.isNotEmpty
import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

internal object FeedItemGroupFilter: Predicate<FeedItem> {
    override fun test(t: FeedItem) = t.isGroup && isNotEmpty(t.items)
}
