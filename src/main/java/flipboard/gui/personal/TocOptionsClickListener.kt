/*
 * Opens the holder's overflow menu for the bound section, anchored on the clicked options button.
 */
package flipboard.gui.personal

import android.view.View
import flipboard.service.Section

internal class TocOptionsClickListener(private val holder: TocView.TocGridAdapter.TocGridTileViewHolder, private val section: Section) : View.OnClickListener {

    override fun onClick(v: View) {
        holder.showOverflowMenu(section, v)
    }

}
