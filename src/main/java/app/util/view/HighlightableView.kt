package app.util.view

import android.view.View

/** An item view whose parts can be selected and the whole highlighted. */
interface HighlightableView {
    fun isItemSelected(itemClickType: Int): Boolean

    fun isCollapsible(): Boolean

    fun setItemClickListener(itemClickType: Int, onClickListener: View.OnClickListener)

    /** Answers the highlight state the view took. */
    fun setHighlighted(highlighted: Boolean): Boolean
}
