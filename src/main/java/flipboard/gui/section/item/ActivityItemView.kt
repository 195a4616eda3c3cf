package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem

/**
 * An activity on an item (someone liked, shared or added it), shown over the item itself.
 */
class ActivityItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WrapperItemView(context, attrs) {
    override fun labelFor(item: FeedItem): CharSequence? = AvatarLoader.buildAttribution(context, section, item, 0, false, true, true)
}
