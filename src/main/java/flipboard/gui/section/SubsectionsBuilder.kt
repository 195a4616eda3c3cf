package flipboard.gui.section

import flipboard.app.R
import flipboard.model.BoardsResponse
import flipboard.model.TocSection
import flipboard.service.Section

/**
 * Lists the topics of a board (a board built around a root topic) in the switcher, each opening
 * its own section, under a header whose edit action lets the user add more of the sections they
 * follow (see SectionLoadAction).
 */
internal class SubsectionsBuilder(val parent: FastSectionSwitcher) {
    val owner: FastSectionSwitcher
        get() = parent

    fun buildItems(response: BoardsResponse) {
        val board = response.results.firstOrNull() ?: return
        parent.adapter.items = itemsFor(board)
        parent.adapter.notifyDataSetChanged()
    }

    private fun itemsFor(board: TocSection): List<SidebarEntry> {
        val activity = FastSectionSwitcher.activity(parent)
        val header = HeaderItem(activity.getString(R.string.search_topics_tab), activity.getString(R.string.edit_button),
            SectionLoadAction(this, board, board.subsections))
        return listOf(header) + board.subsections.map { link ->
            val section = Section(link.remoteid, link.feedType, link.title, link.service, null, false)
            SidebarItem(link.title, link.description, link.service, null, R.drawable.light_gray_box, false,
                SwitcherLaunchAction(section, this, board))
        }
    }
}
