package flipboard.gui

import android.support.v7.widget.RecyclerView
import android.view.View

class ChildAttachListener internal constructor(
    private val owner: FloaterPresenter,
    private val recyclerView: RecyclerView
) : RecyclerView.OnChildAttachStateChangeListener {

    /**
     * If the view belongs to a FollowButtonDelegate, it becomes the presenter's active view along
     * with its adapter position.
     */
    override fun b(view: View) {
        val holder = recyclerView.h(view)
        if (holder is FollowButtonDelegate) {
            FloaterPresenter.setActiveView(owner, holder.itemView)
            FloaterPresenter.setPosition(owner, holder.adapterPosition)
        }
    }

    /**
     * Clears the active view for a FollowButtonDelegate view. The stored position is left
     * unchanged.
     */
    override fun a(view: View) {
        if (recyclerView.h(view) is FollowButtonDelegate) {
            FloaterPresenter.setActiveView(owner, null)
        }
    }
}
