/*
 * Takes a pair of short share prefix and short link, in that order, and sends an invite email,
 * attaching a share image only when shareWithImage is set. It then logs the invite with the remote
 * id, partner id and nav source. A null title is sent as an empty string.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.util.SocialActions
import io.reactivex.functions.Consumer

internal class ShareResultConsumer(
    private val shareWithImage: Boolean,
    private val activity: FlipboardActivity,
    private val authorName: String,
    private val title: String?,
    private val remoteId: String,
    private val partnerId: String?,
    private val navFrom: String
) : Consumer<Pair<String, String>> {
    override fun accept(sharePromise: Pair<String, String>) {
        val (shortSharePrefix, shortLink) = sharePromise
        val shareImageUri = if (shareWithImage) SocialActions.getShareImageUri(activity) else null
        SocialActions.sendInviteEmail(activity, authorName, title.orEmpty(), shortSharePrefix, shortLink, shareImageUri)
        MagazineActions.logInviteContributor(remoteId, partnerId, navFrom)
    }
}
