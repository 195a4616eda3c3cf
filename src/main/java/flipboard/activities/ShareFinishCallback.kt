package flipboard.activities

import flipboard.service.Section

/**
 * If login flow is complete, starts share flow,
 * otherwise closes activity if user has canceled out of login flow.
 *
 * @param finished Whether or not login flow is complete
 */
internal class ShareFinishCallback(private val shareActivity: ShareActivity, private val section: Section?, private val shareText: String?, private val shareSubject: String?, private val navFrom: String) : (Boolean) -> Unit {
    /**
     * The section, text and subject held here pass unchanged to startShare; cancelling login
     * closes the share screen.
     */
    override fun invoke(finished: Boolean) {
        if (finished) {
            ShareActivity.startShare(shareActivity, section, shareText, shareSubject, navFrom)
        } else {
            shareActivity.finish()
        }
    }
}
