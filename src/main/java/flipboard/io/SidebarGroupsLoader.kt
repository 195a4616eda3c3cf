/*
 * Reads the cached sidebar groups for a section remoteId, giving an empty list when the persister
 * returns null.
 */
package flipboard.io

import flipboard.model.SidebarGroup
import io.reactivex.functions.Function

internal object SidebarGroupsLoader : Function<String, List<SidebarGroup>> {
    override fun apply(sectionRemoteId: String): List<SidebarGroup> {
        val typeToken = SidebarGroupListType()
        return ItemCache.sidebarPersister.read(sectionRemoteId, typeToken.type) ?: emptyList()
    }
}
