/*
 * A click listener that reports a tap on the whole row to the action handler, passing the bound
 * item and the row view.
 */
package app.packageitem

import android.view.View

class ItemClickListener(private val owner: ImageViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.actionHandler.onItemTapped(owner.imageItem.item, owner.itemView)
    }
}
