/*
 * Opens the tile's overflow popup, anchored on the holder's options view, for the group item the
 * holder currently shows.
 */
package flipboard.gui.section.community

import android.view.View

internal class OverflowClickListener(
        val holder: CommunityGroupView.CommunityGroupTileViewHolder
) : View.OnClickListener {
    override fun onClick(view: View) {
        holder.outer.showOverflowMenu(holder.groupItem, holder.actionMenu)
    }
}
