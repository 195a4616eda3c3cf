/*
 * On click, casts the post item's legacyItem to FeedItem and sends it, with the clicked button and
 * the stored view, to onItemClicked; any other type throws.
 */
package app.packageitem

import android.view.View
import flipboard.model.FeedItem

internal class LegacyItemClickListener(
    private val holder: PackagePostViewHolder,
    private val view: View
) : View.OnClickListener {

    override fun onClick(button: View) {
        holder.getActionHandler().onItemClicked(holder.getPostItem().item.legacyItem as FeedItem, button, view)
    }
}
