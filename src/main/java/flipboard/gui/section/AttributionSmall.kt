package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.getColorCompat
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The compact attribution used in small cells instead of the action bar: the author's avatar,
 * the attribution text and a flip button.
 */
class AttributionSmall @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val avatarSize = resources.getDimensionPixelSize(R.dimen.section_item_cover_facepile_avatar_size)
    private val avatarView = FLMediaView(context)
    private val textView = TextView(context)
    private val flipButton = ImageView(context)
    private var item: FeedItem? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(avatarView, LayoutParams(avatarSize, avatarSize))
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = avatarSize / 4 })
        flipButton.setImageResource(R.drawable.ic_add_source)
        addView(flipButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        textView.maxLines = 1
    }

    fun bind(section: Section?, item: FeedItem) {
        this.item = item
        textView.text = AvatarLoader.buildAttribution(context, section, item, 0, true, false, true)
        avatarView.reset()
        AvatarLoader.loadAvatar(context, item.authorDisplayName, item.authorImage?.smallestAvailableUrl, avatarView, avatarSize, 0)
        flipButton.tag = item
        flipButton.visibility = if (item.canShareLink) View.VISIBLE else View.GONE
        // A tap opens the item's menu, unless the item's view sets its own action.
        setOnClickListener(AttributionSmallClickListener(this, item, section))
    }

    fun setItem(section: Section?, item: FeedItem) = bind(section, item)

    /** True when there is something to show. */
    fun hasContent(): Boolean = !textView.text.isNullOrEmpty()

    /** The small attribution shows in every cell that holds one; the item decides only its text. */
    fun shouldShow(): Boolean = true

    /**
     * The view of action [actionId]: 0 is the flip button.
     */
    fun findActionView(actionId: Int): View? = if (actionId == 0 && flipButton.visibility == View.VISIBLE) flipButton else null

    fun setInverted(inverted: Boolean) {
        textView.setTextColor(context.getColorCompat(if (inverted) R.color.white else R.color.gray_medium))
    }
}
