package flipboard.gui.section.item

import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.VideoTypeResolver

/**
 * A post on the cover of a favorites section: its picture over the whole element with the
 * title over it.
 */
class PostCoverView(context: Context) : FrameLayout(context), CarouselItem {
    override var item: FeedItem? = null
        private set
    override val view: PostCoverView
        get() = this
    override val isFullBleed: Boolean
        get() = true

    private var autoPlay = false

    /** The cover may start a video by itself only when allowed here and in the settings. */
    val allowAutoPlay: Boolean
        get() = autoPlay && VideoTypeResolver.isAutoplayEnabled()

    init {
        inflate(context, R.layout.item_post_cover, this)
    }

    fun setAllowAutoPlay(allowAutoPlay: Boolean) {
        autoPlay = allowAutoPlay
    }

    fun getActivity() = context as? flipboard.activities.FlipboardActivity

    override fun bind(section: Section?, item: FeedItem?) {
        this.item = item
        tag = item
        if (item == null) return
        val image = findViewById<FLMediaView>(R.id.item_post_cover_image)
        image.reset()
        ImageManager.createLoader(context).image(item.availableImage).into(image)
        findViewById<TextView>(R.id.item_post_cover_title).setTextOrHide(item.strippedTitle)
        findViewById<TextView>(R.id.item_post_cover_attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, item, 0, true, false, true))
    }
}
