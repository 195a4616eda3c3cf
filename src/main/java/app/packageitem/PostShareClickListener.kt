/*
 * On click, passes the whole status item and the stored view to onItemTapped.
 */
package app.packageitem

import android.view.View

internal class PostShareClickListener(private val holder: PackageStatusViewHolder, private val view: View) : View.OnClickListener {
    override fun onClick(view: View) = holder.getActionHandler().onItemTapped(holder.statusItem.item, this.view)
}
