package flipboard.gui.section.community

import android.support.v7.widget.GridLayoutManager

/**
 * Spans the header across the grid, but only uses one span element for other rows
 */
internal class GroupSpanSizeLookup(private val controller: MagazineGridController,
                                   private val layoutManager: GridLayoutManager)
    : GridLayoutManager.SpanSizeLookup() {

    /**
     * A header takes every span, so it sits alone on its row. With spanCount 3, tiles fill three
     * per row.
     */
    override fun getSpanSize(position: Int): Int {
        val itemViewType = controller.adapter.getItemViewType(position)
        return if (itemViewType == GroupRow.TYPE_HEADER) {
            controller.spanCount
        } else {
            1
        }
    }
}
