/*
 * Takes the short URL and TOC URL pair and gets a share image URI. It then sends an invite email
 * built from the account name, the magazine title and both URLs. Finally it logs the contributor
 * invite with the source magazine_cover.
 */
package flipboard.gui.section.cover

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.MagazineActions
import flipboard.service.Account
import flipboard.service.Section
import flipboard.util.SocialActions
import io.reactivex.functions.Consumer

internal class MagazineShareConsumer(private val cover: SectionCover, private val activity: FlipboardActivity,
    private val account: Account, private val displayTitle: String,
    private val section: Section) : Consumer<Pair<String, String>> {
    override fun accept(pair: Pair<String, String>) {
        val (shortUrl, tocUrl) = pair
        // The invite button is invisible only while the share image URI is obtained, and it is
        // shown again right after.
        cover.inviteButton.visibility = View.INVISIBLE
        val shareUri = SocialActions.getShareImageUri(activity)
        cover.inviteButton.visibility = View.VISIBLE
        SocialActions.sendInviteEmail(activity, account.name, displayTitle, shortUrl, tocUrl,
            shareUri)
        MagazineActions.logInviteContributor(section.remoteId, section.partnerId2, "magazine_cover")
    }
}
