package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import flipboard.app.R
import flipboard.model.FeedItem

/**
 * A promoted item (a magazine ad), shown as the item it promotes under a "Promoted" line.
 */
class NativeAdItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WrapperItemView(context, attrs) {
    override fun labelFor(item: FeedItem): CharSequence? = context.getString(R.string.promoted)
}
