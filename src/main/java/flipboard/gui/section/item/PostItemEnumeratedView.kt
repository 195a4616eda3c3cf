/*
 * Shows a ranked post: the caller sets its rank with setNumber, and onBind fills title,
 * attribution and picture. The rank is set apart from binding, so binding an item leaves the
 * number as it was.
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
 * A post of a numbered section (a ranking): its rank, title, attribution and picture.
 */
class PostItemEnumeratedView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    fun setNumber(number: Int) {
        findViewById<TextView>(R.id.item_post_enumerated_number).text = number.toString()
    }

    override fun onBind(section: Section?, item: FeedItem) {
        findViewById<TextView>(R.id.item_post_enumerated_title).setTextOrHide(item.strippedTitle)
        findViewById<TextView>(R.id.item_post_enumerated_attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, item, 0, true, true, false))
        val image = findViewById<FLMediaView>(R.id.item_post_enumerated_image)
        image.reset()
        val available = item.availableImage
        // With no available image the picture is set to GONE and no load starts; otherwise it is
        // made visible again, which a reused view needs after an item that had no image.
        image.visibility = if (available == null) GONE else VISIBLE
        if (available != null) {
            ImageManager.createLoader(context).image(available).into(image)
        }
    }
}
