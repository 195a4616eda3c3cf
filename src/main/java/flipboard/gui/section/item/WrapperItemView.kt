package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * An item view that wraps the view of another item (the one it refers to) under a label line.
 */
abstract class WrapperItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {
    private var childView: CarouselItem? = null

    fun setChildView(child: CarouselItem) {
        val container = findViewById<FrameLayout>(R.id.item_wrapper_content)
        (child.view.parent as? ViewGroup)?.removeView(child.view)
        container.removeAllViews()
        container.addView(child.view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        childView = child
    }

    override fun onBind(section: Section?, item: FeedItem) {
        findViewById<TextView>(R.id.item_wrapper_label).setTextOrHide(labelFor(item))
        item.refersTo?.let { childView?.bind(section, it) }
    }

    override fun setCarouselPageActive(active: Boolean) {
        childView?.setCarouselPageActive(active)
    }

    /** The line shown over the wrapped item. */
    protected abstract fun labelFor(item: FeedItem): CharSequence?
}
