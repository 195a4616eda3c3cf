package flipboard.gui.section

import flipboard.gui.board.MagazineActions

/**
 * Invite row action that shares the mapper fragment's section from its activity, labelled
 * fast_section_switcher.
 */
internal class InviteContributorsAction(private val mapper: ContributorRowsMapper) : () -> Unit {
    override fun invoke() {
        MagazineActions.shareSection(mapper.fragment.activity, mapper.fragment.section, null, "fast_section_switcher")
    }
}
