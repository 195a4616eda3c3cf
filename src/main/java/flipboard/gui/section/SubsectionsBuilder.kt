package flipboard.gui.section

import flipboard.app.R
import flipboard.model.BoardsResponse
import flipboard.model.TocSection
import flipboard.service.Section

/**
 * Lists the subsections of a board (a board built around a root topic) in the switcher, each
 * opening its own section.
 */
internal class SubsectionsBuilder(val parent: FastSectionSwitcher) {
    val owner: FastSectionSwitcher
        get() = parent

    fun buildItems(response: BoardsResponse) {
        val board = response.results.firstOrNull() ?: return
        parent.adapter.items = itemsFor(board)
        parent.adapter.notifyDataSetChanged()
    }

    private fun itemsFor(board: TocSection): List<SidebarEntry> = board.subsections.map { link ->
        val section = Section(link.remoteid, link.feedType, link.title, link.service, null, false)
        SidebarItem(link.title, link.description, link.service, null, R.drawable.light_gray_box, false,
            SwitcherLaunchAction(section, this, board))
    }
}
