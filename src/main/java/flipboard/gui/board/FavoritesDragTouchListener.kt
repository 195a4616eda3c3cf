/*
 * Starts dragging the bound reorder row through the dialog's item touch helper as soon as a finger
 * goes down on the view.
 */
package flipboard.gui.board

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import flipboard.gui.board.FavoritesReorderDialog.FavoritesReorderRecyclerViewAdapter.FavoritesReorderViewHolder

internal class FavoritesDragTouchListener(private val holder: FavoritesReorderViewHolder) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            holder.adapter.dialog.itemTouchHelper.startDrag(holder)
        }
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false
    }
}
