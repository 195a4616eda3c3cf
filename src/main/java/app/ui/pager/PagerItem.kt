package app.ui.pager

import android.view.View

/** An item shown over several pages of a pager, with overlays and sound. */
interface PagerItem {
    val canAutoPlay: Boolean

    fun canShowPage(pageNumber: Int): Boolean

    fun setOverlayClickListener(index: Int, listener: View.OnClickListener)

    /** Sound was switched on or off; answers whether the item took the change. */
    fun onSoundChanged(enabled: Boolean): Boolean
}
