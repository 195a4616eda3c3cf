package app.util.paging

import android.view.View

/** A card shown as one or more pages of a paged section. */
interface CardPage {
    fun setIsCurrentPage(isCurrentPage: Boolean)

    /** The page is offset from (false) or settled at (true) its position; answers whether it took the state. */
    fun onPageOffset(isPageActive: Boolean): Boolean

    fun setPageClickListener(page: Int, onClickListener: View.OnClickListener)

    /** Whether the card takes the whole of page [page]. */
    fun consumesPage(page: Int): Boolean
}
