/*
 * Tracks which RecyclerView child with a FollowButtonDelegate holder is on screen. On attach it
 * hands that holder's view and adapter position to the FloaterPresenter. On detach it clears the
 * view.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView
import android.view.View

class ChildAttachListener internal constructor(
    private val owner: FloaterPresenter,
    private val recyclerView: RecyclerView
) : RecyclerView.OnChildAttachStateChangeListener {

    override fun onChildViewAttachedToWindow(view: View) {
        val holder = recyclerView.getChildViewHolder(view)
        if (holder is FollowButtonDelegate) {
            owner.setActiveView(holder.itemView)
            owner.setPosition(holder.adapterPosition)
        }
    }

    override fun onChildViewDetachedFromWindow(view: View) {
        if (recyclerView.getChildViewHolder(view) is FollowButtonDelegate) {
            // Only the view is cleared; the last position stays as it was set.
            owner.setActiveView(null)
        }
    }
}
