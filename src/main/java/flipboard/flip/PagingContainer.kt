package flipboard.flip

import android.view.View

/**
 * A view that shows one page of an adapter at a time and moves between pages.
 */
interface PagingContainer {

    /** How many pages on each side of the current one stay loaded. */
    var offscreenPageLimit: Int

    /** The page now shown, if any. */
    val currentView: View?

    var currentPageIndex: Int

    fun setAdapter(adapter: BasePagerAdapter?)

    /** Turns paging by the user on or off and returns the new setting. */
    fun setPagingEnabled(pagingEnabled: Boolean): Boolean

    fun scrollToPage(newIndex: Int, animated: Boolean)
}
