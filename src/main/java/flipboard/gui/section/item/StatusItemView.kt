/*
 * Binds a status item: the author's avatar is loaded at a fixed pixel size, and the author name,
 * text and attribution are set on their text views.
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

/**
 * A status (a short post of a person, e.g. a tweet): the author and the text.
 */
class StatusItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    /**
     * Read once per view from a dimension resource, in pixels, and reused on every bind.
     */
    private val avatarSize = resources.getDimensionPixelSize(R.dimen.section_item_cover_facepile_avatar_size)

    override fun onBind(section: Section?, item: FeedItem) {
        val avatar = findViewById<FLMediaView>(R.id.item_status_avatar)
        avatar.reset()
        AvatarLoader.loadAvatar(context, item.authorDisplayName, item.authorImage?.smallestAvailableUrl, avatar, avatarSize, 0)
        findViewById<TextView>(R.id.item_status_author).setTextOrHide(item.authorDisplayName)
        // plainText is preferred; the raw text is the fallback when it is null.
        findViewById<TextView>(R.id.item_status_text).setTextOrHide(item.plainText ?: item.text)
        findViewById<TextView>(R.id.item_status_attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, item, 0, true, true, false))
    }
}
