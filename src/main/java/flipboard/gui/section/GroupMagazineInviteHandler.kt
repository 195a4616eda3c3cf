/*
 * Handles the server reply to accepting a group magazine invite. It uses only the first returned
 * magazine, and only when the reply marks it as created. In that case it builds a local Section,
 * adds it to favorites with the "toc" tag and opens it with a progress indicator, logged as an
 * invite acceptance.
 */
package flipboard.gui.section

import flipboard.activities.FlipboardActivity
import flipboard.gui.board.MagazineActions
import flipboard.io.FavoriteSections
import flipboard.model.flapresponse.AcceptInviteResponse
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

internal class GroupMagazineInviteHandler(private val activity: FlipboardActivity)
    : io.reactivex.functions.Consumer<AcceptInviteResponse> {
    override fun accept(it: AcceptInviteResponse) {
        // A null or empty results list stops here and has no effect.
        it.results?.firstOrNull()?.let { magazine ->
            if (it.created) {
                // The last argument is the negation of the magazine's visibility flag, so a
                // visible magazine passes false.
                val newSection = Section(magazine.remoteid, magazine.feedType, magazine.title, magazine.service, magazine.imageURL, !magazine.isMagazineVisible)
                MagazineActions.fetchSectionWithProgress(FavoriteSections.instance.addFavorite2(newSection, "toc"),
                        activity, newSection,
                        UsageEvent.EventDataType.group_magazine_invite_accept,
                        UsageEvent.MethodEventData.group_magazine_invite_accept,
                        "group_magazine_invite_accept",
                        false)
            }
        }
    }

}
