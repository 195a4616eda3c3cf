/*
 * On click, passes the status item's author section link to the holder's action handler; when the
 * link is null, nothing happens.
 */
package app.packageitem

import android.view.View

internal class AuthorSectionClickListener(private val holder: PackageStatusViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.statusItem.item.authorSectionLink?.let {
            holder.getActionHandler().onAuthorSectionLinkClicked(it)
        }
    }
}
