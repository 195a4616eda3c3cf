/*
 * Fills three fixed image slots from the images of the album's child items. When no child has an
 * image, it falls back to the album's own image. Slots left empty are hidden, and the title and
 * attribution hide when null.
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
 * An album: up to three of its pictures, its title and attribution.
 */
class AlbumItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    override fun onBind(section: Section?, item: FeedItem) {
        // Children with images A, B, C and D fill the slots with A, B and C, and D is dropped.
        // With no child images but a cover image, the cover goes in slot one and the other two
        // slots are hidden.
        val images = item.items.orEmpty().mapNotNull { it.availableImage }.ifEmpty { listOfNotNull(item.availableImage) }
        listOf(R.id.item_album_image_1, R.id.item_album_image_2, R.id.item_album_image_3).forEachIndexed { i, id ->
            val view = findViewById<FLMediaView>(id)
            view.reset()
            val image = images.getOrNull(i)
            view.visibility = if (image == null) GONE else VISIBLE
            if (image != null) {
                ImageManager.createLoader(context).image(image).into(view)
            }
        }
        findViewById<TextView>(R.id.item_album_title).setTextOrHide(item.strippedTitle ?: item.title)
        findViewById<TextView>(R.id.attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, item, 0, true, true, true))
    }
}
