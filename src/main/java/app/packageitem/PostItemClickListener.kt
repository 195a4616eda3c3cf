/*
 * On click, sends the holder's current post item and the stored view, not the clicked one, to
 * onItemTapped.
 */
package app.packageitem

import android.view.View

internal class PostItemClickListener(
    private val holder: PackagePostViewHolder,
    private val view: View
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.getActionHandler().onItemTapped(holder.getPostItem().item, view)
    }
}
