/*
 * On click, passes the status item's legacy item, the clicked view and the stored view to
 * onItemClicked.
 */
package app.packageitem

import android.view.View

internal class PostActionClickListener(private val holder: PackageStatusViewHolder, private val view: View) : View.OnClickListener {
    override fun onClick(view: View) = holder.getActionHandler().onItemClicked(holder.statusItem.item.legacyItem, view, this.view)
}
