package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.ui.getColorCompat
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * A photo (or a video shown by its poster) on a phone page, with its title under it or, full
 * bleed, over it.
 */
class ImageItemViewPhone @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    private var inverted = false
    private var fullBleed = false

    override val isFullBleed: Boolean
        get() = fullBleed

    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
    }

    fun setIsFullBleed(fullBleed: Boolean) {
        this.fullBleed = fullBleed
    }

    override fun onBind(section: Section?, item: FeedItem) {
        val image = findViewById<FLMediaView>(R.id.item_image_image)
        image.reset()
        ImageManager.createLoader(context).image(item.availableImage).into(image)
        val title = findViewById<TextView>(R.id.item_image_title)
        title.setTextOrHide(item.strippedTitle ?: item.plainText)
        title.setTextColor(context.getColorCompat(if (inverted || fullBleed) R.color.white else R.color.black))
    }

    companion object {
        /**
         * Whether [item]'s image looks right stretched over an area of [areaWidth] x [areaHeight]
         * (fractions of the page): it must be large enough and of about the same shape.
         */
        @JvmStatic
        fun canShowFullBleed(item: FeedItem, areaWidth: Float, areaHeight: Float): Boolean =
            item.canShowFullBleedImage(areaWidth, areaHeight)
    }
}
