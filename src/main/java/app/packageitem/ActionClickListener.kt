package app.packageitem

import android.view.View

/**
 * Opens the section of a section row; reads the row's item at click time.
 */
internal class ActionClickListener(
    private val holder: PackageSectionViewHolder,
    private val handler: PackageSectionView.ActionHandler,
    private val view: View
) : View.OnClickListener {
    override fun onClick(v: View) {
        handler.onItemTapped(holder.sectionItem.item, view)
    }
}
