package flipboard.gui.section

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import flipboard.app.R

/**
 * The small badge on an avatar that tells what the person did with an item: added it, commented,
 * liked it or posted it on another service.
 */
class AttributionBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {

    enum class AttributionType(val iconResId: Int) {
        ADD(R.drawable.ic_badge_add),
        COMMENT(R.drawable.ic_badge_comment),
        LIKE(R.drawable.ic_badge_like),
        TWEET(R.drawable.ic_badge_twitter)
    }

    fun setAttribution(type: AttributionType) {
        setImageResource(type.iconResId)
    }
}
