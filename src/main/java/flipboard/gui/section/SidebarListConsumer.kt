/*
 * Sets each emitted entry list as the switcher adapter's items, then notifies the adapter that all
 * of its data changed.
 */
package flipboard.gui.section

internal class SidebarListConsumer(private val owner: FastSectionSwitcher) :
    io.reactivex.functions.Consumer<List<SidebarEntry>> {
    override fun accept(it: List<SidebarEntry>) {
        owner.adapter.items = it
        owner.adapter.notifyDataSetChanged()
    }
}
