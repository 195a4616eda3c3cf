/*
 * Replaces the switcher adapter's items with each emitted list, then tells the adapter that the
 * whole data set changed.
 */
package flipboard.gui.section

internal class SidebarItemsConsumer(private val owner: FastSectionSwitcher)
    : io.reactivex.functions.Consumer<List<SidebarEntry>> {
    override fun accept(it: List<SidebarEntry>) {
        owner.adapter.items = it
        owner.adapter.notifyDataSetChanged()
    }

}
