/*
 * A click listener for the overflow button. It passes the bound item's legacy item, the tapped
 * view and the row view to onItemClicked.
 */
package app.packageitem

import android.view.View

class OverflowClickListener(private val owner: ImageViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.actionHandler.onItemClicked(
                owner.imageItem.item.legacyItem, view, owner.itemView)
    }
}
