/*
 * On click, passes the post item's section link to onSectionLinkClicked; a null link makes the
 * click do nothing.
 */
package app.packageitem

import android.view.View

internal class CoverClickListener(
    private val holder: PackagePostViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.getPostItem().sectionLink?.let { sectionLink ->
            holder.getActionHandler().onSectionLinkClicked(sectionLink)
        }
    }
}
