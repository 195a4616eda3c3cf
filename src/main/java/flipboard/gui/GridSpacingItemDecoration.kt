/*
 * Spreads `spacing` across grid columns so each column ends up with the same width after insets.
 * Items outside the first row also get a top offset.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.ui.ActivityUtils

class GridSpacingItemDecoration
constructor(
        context: Context,
        private val spanCount: Int,
        private val spacing: Int = ActivityUtils.dpToPx(context, 2.0f),
        private val topSpacing: Int = ActivityUtils.dpToPx(context, 2.0f)) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        (parent.layoutManager as? GridLayoutManager)?.let {
            // Both values come from the layout manager's span lookup, so wide items are handled
            // correctly.
            val spanIndex = it.spanSizeLookup.getSpanIndex(position, spanCount)
            val spanSize = it.spanSizeLookup.getSpanSize(position)

            val spanLeft = spanIndex % spanCount
            // This is the last span the item covers.
            val spanRight = (spanIndex + spanSize - 1) % spanCount

            // With 3 spans and spacing 6: span 0 gets left 0 and right 4, span 1 gets 2 and 2, and
            // span 2 gets 4 and 0. Every column loses 4 pixels, so all columns are equally wide.
            val startSpacing = spanLeft * spacing / spanCount
            val endSpacing = spacing - ((spanRight + 1) * spacing / spanCount)

            // In RTL the insets are mirrored, so the visual start still gets `startSpacing`.
            if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                outRect.left = endSpacing
                outRect.right = startSpacing
            } else {
                outRect.left = startSpacing
                outRect.right = endSpacing
            }

            // Items outside the first row get top spacing
            if (position > spanIndex) {
                outRect.top = topSpacing
            }
        }
    }

    // The companion object is empty.
    companion object
}
