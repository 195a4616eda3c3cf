/*
 * On click, sends the owner's bound item's legacy item, the clicked view and the stored root view
 * to onItemClicked.
 */
package app.packageitem

import android.view.View

internal class SectionItemMenuListener(private val owner: PackageSectionViewHolder, private val handler: PackageSectionView.ActionHandler, private val view: View) : View.OnClickListener {
    override fun onClick(view: View) {
        handler.onItemClicked(owner.sectionItem.item.legacyItem, view, this.view)
    }
}
