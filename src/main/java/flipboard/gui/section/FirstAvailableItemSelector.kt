/*
 * Rx function that returns the first feed item that is neither muted in the current section nor
 * already held by the paginator, or NoValue.get() when none is left, including for an empty list.
 */
package flipboard.gui.section

import app.ui.NoValue
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import io.reactivex.functions.Function

class FirstAvailableItemSelector(private val filter: SectionPaginator) : Function<List<FeedItem>, Any> {

    override fun apply(feedItems: List<FeedItem>): Any {
        return feedItems.filterNot { FlipboardManager.instance.currentSection().isMutedItem(it) || filter.containsItem(it) }
            .firstOrNull() ?: NoValue.get()
    }
}
