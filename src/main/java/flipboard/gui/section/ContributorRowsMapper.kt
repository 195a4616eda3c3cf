/*
 * Turns a contributors response into sidebar rows in a fixed order: a header, an invite row, then
 * one row per contributor, each of them optional. The row actions keep this mapper so that, when
 * tapped, they can reach the fragment's activity and section.
 */
package flipboard.gui.section

import flipboard.app.R
import flipboard.model.Image
import flipboard.model.flapresponse.ContributorsResponse
import flipboard.service.FlipboardManager
import io.reactivex.functions.Function

/**
 * Maps a [ContributorsResponse] to the rows that list a magazine's contributors.
 */
internal class ContributorRowsMapper(val fragment: FastSectionSwitcher) : Function<ContributorsResponse, List<SidebarEntry>> {

    override fun apply(contributorsResponse: ContributorsResponse): List<SidebarEntry> {
        val rows = ArrayList<SidebarEntry>()
        // Users in the section get both the header's edit button and the invite row.
        val isMyMagazine = fragment.section.isUserInSection(FlipboardManager.instance.user)
        // With no contributors the header is skipped, so the list holds at most the invite row and
        // may be empty.
        if (contributorsResponse.contributors.isNotEmpty()) {
            // Create a title bar
            val title = fragment.activity.getString(R.string.contributors_header)
            val titleBar: HeaderItem
            if (isMyMagazine) {
                titleBar = HeaderItem(title, fragment.activity.getString(R.string.edit_button), OpenSectionSwitcherAction(this))
            } else {
                titleBar = HeaderItem(title)
            }
            rows.add(titleBar)
        }

        // Others get the invite row only if magazineTarget is set, they are a member of it, and
        // the section lets contributors invite others.
        var showInviteButton = isMyMagazine
        if (!showInviteButton) {
            val userId = fragment.section.meta2.magazineTarget
            if (userId != null) {
                if (FlipboardManager.instance.user.isMember(userId)) {
                    showInviteButton = fragment.section.meta2.magazineContributorsCanInviteOthers
                }
            }
        }
        if (showInviteButton) {
            val label = fragment.activity.getString(R.string.add_contributors_title)
            val description = fragment.activity.getString(R.string.add_contributors_row_description)
            val inviteButton = ActionItem(label, description, R.drawable.ic_add_source, InviteContributorsAction(this))
            rows.add(inviteButton)
        }

        for (commentary in contributorsResponse.contributors) {
            val authorName = commentary.authorDisplayName
            // Uses authorUsername when authorDescription is null.
            val descriptionText = if (commentary.authorDescription != null) commentary.authorDescription else commentary.authorUsername
            val contributor = SidebarItem(authorName, descriptionText, null, commentary.authorImage, R.drawable.avatar_default, true, OpenContributorSectionAction(commentary, this))
            rows.add(contributor)
        }
        return rows
    }
}
