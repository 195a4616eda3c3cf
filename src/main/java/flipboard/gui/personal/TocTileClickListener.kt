/*
 * Opens the section bound to the tapped tile through SectionNavigator with the TOC's activity and
 * nav source; a tile with no section does nothing.
 */
package flipboard.gui.personal

import android.view.View
import flipboard.gui.section.SectionNavigator

internal class TocTileClickListener(private val holder: TocView.TocGridAdapter.TocGridTileViewHolder) : View.OnClickListener {

    override fun onClick(v: View) {
        val section = holder.tile.section
        if (section != null) {
            SectionNavigator.FACTORY.forSection(section).open(holder.tocView.flipboardActivity, holder.tocView.navSource)
        }
    }

}
