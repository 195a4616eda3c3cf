/*
 * Builds a horizontal attribution row in code: an avatar, attribution text filling the spare
 * width, and a social-count line. bind stores the section and item, rebuilds the text with
 * AvatarLoader.buildAttribution, reloads the avatar, and shows counts only when the item has
 * social context and commentary. isInverted recolours both texts together.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.ui.getColorCompat
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * The attribution of a tablet post: the author's avatar and attribution text, and a line with the
 * item's social counts that opens its comments when tapped.
 */
class AttributionTablet @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    private val avatarSize = resources.getDimensionPixelSize(R.dimen.section_item_cover_facepile_avatar_size)
    private val avatarView = FLMediaView(context)
    private val textView = TextView(context)
    private val socialTextView = TextView(context)

    /**
     * Set only by bind; reading item or section before the first bind throws
     * UninitializedPropertyAccessException.
     */
    lateinit var item: FeedItem
        private set
    lateinit var section: Section
        private set

    /** Light text for an attribution drawn over a dark image. */
    var isInverted: Boolean = false
        set(value) {
            field = value
            val color = context.getColorCompat(if (value) R.color.white else R.color.gray_medium)
            textView.setTextColor(color)
            socialTextView.setTextColor(color)
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(avatarView, LayoutParams(avatarSize, avatarSize))
        // Width 0 with weight 1 gives the text whatever the avatar and counts leave; the gap is a
        // quarter avatar, so 40px gives 10px.
        addView(textView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f).apply { marginStart = avatarSize / 4 })
        addView(socialTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { marginStart = avatarSize / 4 })
        textView.maxLines = 1
        socialTextView.maxLines = 1
        socialTextView.setOnClickListener(AttributionClickListener(this))
        // The `= false` initializer skips the setter, so this assignment is what gives both texts
        // their first gray_medium colour.
        isInverted = false
    }

    fun bind(section: Section, item: FeedItem) {
        this.section = section
        this.item = item
        textView.text = AvatarLoader.buildAttribution(context, section, item, 0, true, false, true)
        avatarView.reset()
        AvatarLoader.loadAvatar(context, item.authorDisplayName, item.authorImage?.smallestAvailableUrl, avatarView, avatarSize, 0)
        // Copied to a local so the null check smart-casts; item.commentary is a property of
        // another class.
        val commentary = item.commentary
        if (item.hasSocialContext() && commentary != null) {
            // For example, 1500 comments and 34000 likes format as "1.5K" and "34K".
            socialTextView.text = resources.getString(R.string.attribution_social_counts_format,
                    AvatarLoader.formatCountHuman(commentary.commentCount), AvatarLoader.formatCountHuman(commentary.likeCount))
            socialTextView.visibility = View.VISIBLE
        } else {
            // GONE rather than hidden, so the attribution text takes the freed width.
            socialTextView.visibility = View.GONE
        }
    }
}
