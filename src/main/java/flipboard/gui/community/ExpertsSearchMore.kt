package flipboard.gui.community

import flipboard.model.CommunityMembersResponse
import io.reactivex.functions.Consumer

/**
 * Adds a loaded page of the group's experts to its tab and keeps the key of the next page.
 */
internal class ExpertsSearchMore(private val view: CommunityContributorsView) : Consumer<CommunityMembersResponse> {
    override fun accept(response: CommunityMembersResponse) {
        view.pagerAdapter.setExperts(response.items ?: emptyList())
        view.expertsPageKey = response.pageKey
        view.expertsLoading.set(false)
    }
}
