/*
 * Rx predicate passing only group items whose items list is non-empty per app.ui's isNotEmpty.
 */
package flipboard.gui.section

import app.ui.isNotEmpty
import flipboard.model.FeedItem
import io.reactivex.functions.Predicate

internal object NonEmptyGroupPredicate : Predicate<FeedItem> {

    override fun test(feedItem: FeedItem): Boolean {
        return feedItem.isGroup && feedItem.items.isNotEmpty()
    }
}
