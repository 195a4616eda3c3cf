package flipboard.gui.section.item

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * A link to a package (a bundle section): its picture with its title and description over it.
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
        if (item == null) return
        val link = item.section
        val image = findViewById<FLMediaView>(R.id.item_package_link_image)
        image.reset()
        ImageManager.createLoader(context).image(item.availableImage).into(image)
        findViewById<TextView>(R.id.item_package_link_title).setTextOrHide(link?.title ?: item.title)
        findViewById<TextView>(R.id.item_package_link_description).setTextOrHide(link?.description ?: item.description)
    }
}
