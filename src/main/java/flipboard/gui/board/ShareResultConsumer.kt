package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.util.SocialActions
import io.reactivex.functions.Consumer

internal class ShareResultConsumer(
    private val shareWithImage: Boolean,
    private val activity: FlipboardActivity,
    private val sourceId: String,
    private val sourceTitle: String?,
    private val eventAction: String,
    private val eventLabel: String?,
    private val eventValue: String
) : Consumer<Pair<String, String>> {
    override fun accept(sharePromise: Pair<String, String>) {
        // The pair holds the short share prefix, then the short link. The image URI is looked up
        // only when shareWithImage is set, else it is null.
        val (shortSharePrefix, shortLink) = sharePromise
        val shareImageUri = if (shareWithImage) SocialActions.getShareImageUri(activity) else null
        SocialActions.sendInviteEmail(activity, sourceId, sourceTitle.orEmpty(), shortSharePrefix, shortLink, shareImageUri)
        MagazineActions.logInviteContributor(eventAction, eventLabel, eventValue)
    }
}
