/*
 * Flattening function: a group that is not a story board becomes its children, each linked back to
 * it by setParentGroup, and any other item becomes a one-item sequence.
 */
package flipboard.gui.section

import flipboard.model.FeedItem
import kotlin.jvm.internal.Ref

internal class GroupChildrenExpander(private val itemRef: Ref.ObjectRef<FeedItem>) : (FeedItem) -> Sequence<FeedItem> {
    override fun invoke(feedItem: FeedItem): Sequence<FeedItem> {
        return if (feedItem.isGroup && !feedItem.isStoryBoard) {
            // Each expanded group overwrites itemRef, so after a pass it holds the last group
            // expanded.
            itemRef.element = feedItem
            val items = feedItem.items
            items?.forEach { it.setParentGroup(feedItem) }
            // if there are no children, use an empty sequence
            items?.let { it.asSequence() } ?: emptySequence<FeedItem>()
        } else {
            sequenceOf(feedItem)
        }
    }
}
