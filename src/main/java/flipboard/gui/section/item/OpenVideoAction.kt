/*
 * Reports a click, then opens the given URL as a video by building a new FeedItem and passing it
 * to IntentFactory.openItem.
 */
package flipboard.gui.section.item

import android.app.Activity
import flipboard.model.FeedItem
import flipboard.util.IntentFactory
import flipboard.util.activity

internal class OpenVideoAction(private val owner: MraidAdItemView) : Function1<String, Unit> {
    override fun invoke(url: String) {
        owner.reportClick()
        // The URL serves as both id and source URL; the "video" type and the current time fill in
        // the rest of the item.
        val item = FeedItem()
        item.id = url
        item.sourceURL = url
        item.type = "video"
        item.dateCreated = System.currentTimeMillis()
        IntentFactory.openItem((owner.activity as Activity), item, "layout")
    }
}
