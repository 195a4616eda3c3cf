/*
 * Invoked from a tile's overflow menu, moves that tile's section to index 1 of the user's list,
 * adding 1 to the adapter position when cover stories are hidden.
 */
package flipboard.gui.personal

import flipboard.service.FlipboardManager
import flipboard.service.Section

internal class MoveToTopAction(private val holder: TocView.TocGridAdapter.TocGridTileViewHolder, private val section: Section) : () -> Unit {

    override fun invoke() {
        val adjustment = if (holder.tocView.showCoverStories) 0 else 1
        val providedSection = holder.adapterPosition + adjustment
        FlipboardManager.instance.user.moveSection(providedSection, 1, false)
    }

}
