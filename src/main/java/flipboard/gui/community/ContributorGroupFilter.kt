/*
 * Keeps only sidebar groups whose usageType is "magazines", that have at least one "sidebar"
 * render hint and that have non-null items. Used in CommunityContributorsView before the
 * contributor count is read.
 */
package flipboard.gui.community

import flipboard.model.SidebarGroup
import io.reactivex.functions.Function

internal object ContributorGroupFilter :
        Function<List<SidebarGroup>, List<SidebarGroup>> {
    override fun apply(sidebarGroups: List<SidebarGroup>): List<SidebarGroup> =
            sidebarGroups.filter { group ->
                group.usageType == "magazines"
                        && group.renderHints.any { it.type == "sidebar" }
                        && group.items != null
            }
}
