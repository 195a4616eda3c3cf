package flipboard.gui.community

import io.reactivex.functions.Consumer

/**
 * A page of the group's experts that failed to load leaves the list as it is; reaching its end
 * again retries.
 */
internal class ExpertsEmptySearchResult(private val view: CommunityContributorsView) : Consumer<Throwable> {
    override fun accept(error: Throwable) {
        view.expertsLoading.set(false)
    }
}
