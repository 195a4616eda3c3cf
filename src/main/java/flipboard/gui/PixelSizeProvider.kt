/*
 * On each call, reads a dimension resource in pixels from the holder's item view resources.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView

internal class PixelSizeProvider(val holder: RecyclerView.ViewHolder, val dimenResId: Int)
        : Function0<Int> {
    override fun invoke(): Int =
            holder.itemView.resources.getDimensionPixelSize(dimenResId)
}
