package flipboard.gui.community

/**
 * The end of the members list asks for its next page, unless the last page has been loaded.
 */
internal class MembersBottomReached(private val groupId: String, private val view: CommunityContributorsView) : () -> Unit {
    override fun invoke() {
        val pageKey = view.membersPageKey ?: return
        view.loadMembers(groupId, pageKey)
    }
}
