package flipboard.gui.section.item

import android.view.View
import flipboard.model.FeedItem
import flipboard.service.Section

/**
 * A view that shows one item (or one page element) of a section page.
 */
interface CarouselItem {
    /** The item shown, once bound. */
    val item: FeedItem?

    /** The view to add to the page. */
    val view: View

    /** True when the item covers the whole page, edge to edge. */
    val isFullBleed: Boolean
        get() = false

    fun bind(section: Section?, item: FeedItem?)

    /** Same as [bind]. */
    fun setItem(section: Section?, item: FeedItem?) = bind(section, item)

    /**
     * The page holding this view became the current page, or stopped being it.
     */
    fun setCarouselPageActive(active: Boolean) {}

    /**
     * Sets the listener of one of the item's action buttons (0 is the flip button).
     */
    fun setActionClickListener(actionId: Int, listener: View.OnClickListener?) {}

    /** Same as [setActionClickListener]. */
    fun setClickListener(actionId: Int, listener: View.OnClickListener?) = setActionClickListener(actionId, listener)

    /**
     * Leaves [topOffset] pixels at the top (e.g. for a header drawn over the page); returns
     * whether the view takes the offset into account.
     */
    fun setTopOffset(topOffset: Int): Boolean = false

    /** Whether a touch on this view may stop the page's scrolling. */
    fun canStopScrolling(): Boolean = true

    /** Whether the view holds a child of [id] that takes a listener. */
    fun hasChildView(id: Int): Boolean = false

    /** Sets the click listener of the child of [id], where the view holds one. */
    fun setChildClickListener(id: Int, listener: View.OnClickListener?) {}
}
