package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.service.Section

/**
 * Account checks before acting; the same as the matching [LoginManager] functions.
 */
object AccountHelper {
    @JvmStatic
    fun hasPendingAccount(): Boolean = LoginManager.hasPendingAccount()

    @JvmStatic
    fun needsLogin(): Boolean = LoginManager.needsLogin()

    /**
     * Opens the composer for posting into the section.
     */
    @JvmStatic
    fun showCompose(activity: FlipboardActivity, section: Section, sectionMetadata: Any?, navFrom: String?) {
        IntentFactory.openFlipCompose(activity, section.remoteId, navFrom ?: "compose")
    }
}
