/*
 * A click listener that opens the bound image item's author section link, and does nothing when
 * there is none.
 */
package app.packageitem

import android.view.View

class AuthorClickListener(val owner: ImageViewHolder) : View.OnClickListener {
    override fun onClick(view: View) {
        owner.imageItem.authorSectionLink?.let { owner.actionHandler.onClickLink(it) }
    }

}
