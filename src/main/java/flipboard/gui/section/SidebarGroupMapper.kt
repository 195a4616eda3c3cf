/*
 * Converts sidebar groups to sidebar entries by letting the switcher append them to a fresh list,
 * which is returned; empty input yields whatever the switcher adds.
 */
package flipboard.gui.section

import flipboard.model.SidebarGroup

internal class SidebarGroupMapper(private val owner: FastSectionSwitcher)
    : io.reactivex.functions.Function<List<SidebarGroup>, List<SidebarEntry>> {
    override fun apply(t: List<SidebarGroup>): List<SidebarEntry> {
        val groupItems = mutableListOf<SidebarEntry>()
        owner.addSidebarGroups(groupItems, t)
        return groupItems
    }

}
