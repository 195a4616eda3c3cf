package flipboard.gui.section

import flipboard.model.FeedItem
import io.reactivex.functions.Consumer

/**
 * Shows the magazine description in the switcher header, or the cover item's text when the
 * magazine has none.
 */
internal class SubtitleConsumer(
    private val switcher: FastSectionSwitcher,
    private val description: String?
) : Consumer<List<FeedItem>> {
    override fun accept(items: List<FeedItem>) {
        val coverText = items.firstOrNull()?.let { it.plainText ?: it.title }
        switcher.activity.runOnUiThread {
            switcher.header.setDescription(if (description.isNullOrBlank()) coverText else description)
        }
    }
}
