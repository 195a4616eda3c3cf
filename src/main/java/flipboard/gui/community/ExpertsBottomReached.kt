package flipboard.gui.community

/**
 * The end of the experts list asks for its next page, unless the last page has been loaded.
 */
internal class ExpertsBottomReached(private val groupId: String, private val view: CommunityContributorsView) : () -> Unit {
    override fun invoke() {
        val pageKey = view.expertsPageKey ?: return
        view.loadExperts(groupId, pageKey)
    }
}
