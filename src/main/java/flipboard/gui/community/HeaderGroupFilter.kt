/*
 * Applies the same three checks as ContributorGroupFilter: "magazines" usage type, a "sidebar"
 * render hint and non-null items. CommunityGroupHeaderView uses it before it picks metrics.
 */
package flipboard.gui.community

import flipboard.model.SidebarGroup

internal object HeaderGroupFilter :
        io.reactivex.functions.Function<List<SidebarGroup>, List<SidebarGroup>> {
    override fun apply(sidebarGroups: List<SidebarGroup>): List<SidebarGroup> =
            sidebarGroups.filter { group ->
                group.usageType == "magazines"
                        && group.renderHints.any { it.type == "sidebar" }
                        && group.items != null
            }
}
