package app.packageitem

import android.view.View
import android.view.ViewGroup
import flipboard.gui.FollowButtonDelegate
import flipboard.gui.MarginLayoutGroup

/**
 * Empty view holder that takes the size of the item's floating view, margins included.
 */
class AdSpacerViewHolder(parent: ViewGroup) : PackageViewHolder(View(parent.context)), FollowButtonDelegate {
    /**
     * Reserves a gap the size of the floating view including its margins. Any other item type
     * throws ClassCastException.
     */
    override fun bind(packageItem: PackageItem) = with(packageItem as AdPackageItem) {
        itemView.layoutParams = ViewGroup.LayoutParams(MarginLayoutGroup.widthWithMargins(floatingView), MarginLayoutGroup.heightWithMargins(floatingView))
    }
}
