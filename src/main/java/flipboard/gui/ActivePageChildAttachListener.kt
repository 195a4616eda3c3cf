/*
 * Tells the wrapper to mark an item's holder invisible when its view detaches from the window.
 * Attaching does nothing here, because scroll and activation checks in the wrapper add visibility.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView
import android.view.View

class ActivePageChildAttachListener(private val owner: ActivePageRecyclerViewWrapper) : RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewDetachedFromWindow(view: View) {
        val viewHolder = owner.recyclerView.getChildViewHolder(view)
        owner.notifyViewInvisible(viewHolder)
    }

    override fun onChildViewAttachedToWindow(view: View) {
    }
}
