/*
 * A click listener that opens the package header's author section link through the action handler,
 * if the header has one.
 */
package app.packageitem

import android.view.View

class LinkClickListener(val owner: PackageHeaderViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.packageHeader.authorSectionLink?.let { owner.actionHandler.onClickLink(it) }
    }
}
