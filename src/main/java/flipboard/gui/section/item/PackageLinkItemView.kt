package flipboard.gui.section.item

import android.content.Context
import android.widget.FrameLayout
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A link to a package (a bundle section): its card, with the package's picture, title, author
 * and description.
 */
class PackageLinkItemView(context: Context) : FrameLayout(context), CarouselItem {
    override var item: FeedItem? = null
        private set
    override val view: PackageLinkItemView
        get() = this
    private var fullBleed = false
    override val isFullBleed: Boolean
        get() = fullBleed

    init {
        inflate(context, R.layout.item_package_link, this)
    }

    fun setIsFullBleed(fullBleed: Boolean) {
        this.fullBleed = fullBleed
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.item = item
        tag = item
        findViewById<PackageCardView>(R.id.item_package_link_card).setItem(item)
    }
}
