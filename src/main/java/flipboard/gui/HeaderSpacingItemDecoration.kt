/*
 * Adds `headerSpacing` above each of the first `headerCount` adapter positions and no offset
 * anywhere else.
 */
package flipboard.gui

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

class HeaderSpacingItemDecoration
constructor(
        private val headerCount: Int,
        private val headerSpacing: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // With headerCount 2, positions 0 and 1 get the top offset. A view with no adapter
        // position (-1) also gets it when headerCount is above 0.
        outRect.set(
                0,
                if (position >= headerCount) 0 else headerSpacing,
                0,
                0)
    }
}
