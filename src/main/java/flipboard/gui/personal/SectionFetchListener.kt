/*
 * Mirrors a section's fetch events on its tile. The spinner appears when a fetch starts; when the
 * fetch ends or fails, the spinner hides and the tile is rebound to the section.
 */
package flipboard.gui.personal

import android.view.View
import flipboard.service.Section
import flipboard.service.Section.SectionItemEvent
import io.reactivex.functions.Consumer

internal class SectionFetchListener(private val section: Section, private val tile: TocGridTile) : Consumer<SectionItemEvent> {

    override fun accept(event: SectionItemEvent) {
        // Event types not matched here leave the tile unchanged.
        when (event) {
            is SectionItemEvent.FetchTriggered -> {
                TocGridTile.peekSpinnerView(tile).visibility = View.VISIBLE
            }
            is SectionItemEvent.FetchEnded, is SectionItemEvent.Error -> {
                TocGridTile.peekSpinnerView(tile).visibility = View.GONE
                TocGridTile.bindSection(tile, section)
            }
            else -> {
            }
        }
    }
}
