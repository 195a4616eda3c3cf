/*
 * Flattens a group into feed items in order: each item of type "list" is replaced by its referring
 * items, or dropped when those are null, and every other item is kept as is.
 */
package flipboard.gui.section

import flipboard.model.FeedItem

internal object GroupItemFlattener : (Group) -> List<FeedItem> {
    override fun invoke(group: Group): List<FeedItem> {
        val list = ArrayList<FeedItem>()
        for (item in group.items) {
            if (item.isType("list")) {
                item.referredByItems?.let {
                    list.addAll(it)
                }
            } else {
                list.add(item)
            }
        }

        return list
    }
}
