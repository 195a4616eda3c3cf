/*
 * Sorts each feed item it is called with: one whose ad holder has brand-safety keys replaces the
 * holder's element, and any other is appended to the list.
 */
package flipboard.util

import flipboard.model.FeedItem
import kotlin.jvm.internal.Ref

internal class AdSplitter(val holder: Ref.ObjectRef<FeedItem?>,
                         val items: MutableList<FeedItem>) : (FeedItem) -> Unit {
    override fun invoke(item: FeedItem) {
        if (item.adHolder?.brandSafetyKeys != null) {
            holder.element = item
        }
        else {
            items.add(item)
        }
    }
}
