package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * Stands in for an item that is hidden or muted: only a short notice is shown.
 */
class FlaggedItemView(context: Context, parent: ViewGroup?, layoutRes: Int) : CarouselItem {
    override var item: FeedItem? = null
        private set

    override val view: View = LayoutInflater.from(context).inflate(layoutRes, parent, false)

    override fun bind(section: Section?, item: FeedItem?) {
        this.item = item
        view.tag = item
    }
}
