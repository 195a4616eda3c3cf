package flipboard.gui.section

import io.reactivex.functions.Consumer

/**
 * Shows the rows in the switcher's list.
 */
internal class ContentGuideConsumer(private val switcher: FastSectionSwitcher) : Consumer<List<SidebarEntry>> {
    override fun accept(rows: List<SidebarEntry>) {
        switcher.adapter.items = rows
        switcher.adapter.notifyDataSetChanged()
    }
}
