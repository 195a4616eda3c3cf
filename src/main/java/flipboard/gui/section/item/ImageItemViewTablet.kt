/*
 * Binds a feed item to a tablet photo cell: the media view is reset and loaded with the item's
 * available image, then the title and attribution lines are set.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * A photo on a tablet page, with its title and attribution beside it.
 */
class ImageItemViewTablet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    override fun onBind(section: Section?, item: FeedItem) {
        val image = findViewById<FLMediaView>(R.id.item_image_image)
        // Reset comes before the new load so the view starts empty for this item.
        image.reset()
        ImageManager.createLoader(context).image(item.availableImage).into(image)
        // The stripped title wins; plain text is used only when it is null.
        findViewById<TextView>(R.id.item_image_title).setTextOrHide(item.strippedTitle ?: item.plainText)
        findViewById<TextView>(R.id.attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, item, 0, true, true, true))
    }
}
