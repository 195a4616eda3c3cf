package flipboard.gui.community

import flipboard.model.CommunityMembersResponse
import io.reactivex.functions.Consumer

/**
 * Adds a loaded page of the group's members to its tab and keeps the key of the next page.
 */
internal class SearchMoreItem(private val view: CommunityContributorsView) : Consumer<CommunityMembersResponse> {
    override fun accept(response: CommunityMembersResponse) {
        view.pagerAdapter.setMembers(response.items ?: emptyList())
        view.membersPageKey = response.pageKey
        view.membersLoading.set(false)
    }
}
