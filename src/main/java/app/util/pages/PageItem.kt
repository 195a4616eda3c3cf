package app.util.pages

/** A page item that can scroll within itself and is told when its page is shown or hidden. */
interface PageItem {
    /** Whether the item can still scroll in [direction] (negative: back, positive: forward). */
    fun canScroll(direction: Int): Boolean

    /** The page became visible or hidden; answers whether the item took the state. */
    fun onPageVisibilityChanged(isVisible: Boolean): Boolean
}
