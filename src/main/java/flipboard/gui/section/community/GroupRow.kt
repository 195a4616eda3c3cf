package flipboard.gui.section.community

import flipboard.model.Magazine
import flipboard.model.TocSection

/**
 * Each subtype fixes its own viewType, so adapters can switch on the constants below.
 */
sealed class GroupRow(
        val viewType: Int
) {
    /**
     * Contains information about a table section heading
     */
    class HeaderRow(val title: String) : GroupRow(TYPE_HEADER)

    /**
     * Information about a magazine tile
     */
    class MagazineTile(val magazine: Magazine) : GroupRow(TYPE_MAGAZINE)

    /**
     * Information about a board tile
     */
    class BoardTile(val boardInfo: TocSection) : GroupRow(TYPE_BOARD)

    /**
     * These values must stay distinct. GroupSpanSizeLookup treats TYPE_HEADER as a full-width row.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_MAGAZINE = 1
        const val TYPE_BOARD = 2
    }
}
