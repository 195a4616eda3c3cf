/*
 * Rx mapper that hands the incoming groups and itemList to the owner's presenter, then returns
 * that same mutable list instance.
 */
package flipboard.gui.section

import flipboard.model.SidebarGroup
import io.reactivex.functions.Function

internal class SidebarGroupsMapper(
        private val owner: ItemListMapper,
        private val itemList: MutableList<SidebarEntry>
) : Function<List<SidebarGroup>, List<SidebarEntry>> {
    override fun apply(sidebarGroups: List<SidebarGroup>): List<SidebarEntry> {
        owner.presenter.addSidebarGroups(itemList, sidebarGroups)
        return itemList
    }
}
