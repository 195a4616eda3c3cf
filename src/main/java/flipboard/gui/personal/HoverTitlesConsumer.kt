/*
 * Receives the hover titles loaded for a tile. It then either hides the hover panel or shows the
 * titles over a tint taken from the section's image.
 */
package flipboard.gui.personal

import android.graphics.Color
import android.view.View
import flipboard.app.R
import app.ui.getColor
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class HoverTitlesConsumer(private val tile: TocGridTile,
                                   private val holder: TocGridTile.HoverViewHolder,
                                   private val section: Section) : Consumer<List<String>> {

    override fun accept(titles: List<String>) {
        // Titles arrive asynchronously, so the tile is checked again here. A visible subtitle
        // hides the panel, and results are shown only if the tile is still hovered and still bound
        // to the same section.
        if (TocGridTile.peekSubtitleTextView(tile).visibility == View.VISIBLE) {
            holder.hide()
        } else if (tile.isHovered && section == tile.section) {
            // Splits the first dominant color into RGB channels; for example, 0x336699 gives 0x33,
            // 0x66, 0x99. Each channel is capped at 128, at alpha 150.
            val color: Int = section.tocItem?.availableImage?.dominantColors?.getOrNull(0)?.let {
                Color.argb(150,
                        it.shr(16).and(0xff).coerceAtMost(128),
                        it.shr(8).and(0xff).coerceAtMost(128),
                        it.and(0xff).coerceAtMost(128)
                )
            } ?: getColor(tile.context, R.color.translucent_black_60)

            // Without a dominant color, the translucent_black_60 color resource is used instead.
            holder.showTitles(titles, color)
        }
    }
}
