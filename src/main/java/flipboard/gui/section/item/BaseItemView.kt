package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A vertical item view of a section page: keeps the bound item and section and lets subclasses
 * show them in [onBind].
 */
abstract class BaseItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs), CarouselItem {

    final override var item: FeedItem? = null
        private set

    protected var section: Section? = null
        private set

    override val view: View
        get() = this

    init {
        orientation = VERTICAL
    }

    final override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.item = item
        tag = item
        if (item != null) {
            onBind(section, item)
        }
    }

    protected abstract fun onBind(section: Section?, item: FeedItem)
}
