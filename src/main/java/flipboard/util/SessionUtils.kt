package flipboard.util

import flipboard.service.FlipboardManager

/**
 * The session of the signed-in user.
 */
object SessionUtils {
    /**
     * Ends the session: the signed-in user is forgotten (the app goes on as the anonymous user),
     * and the session's caches and cookies are cleared ([FlipboardUtils.clearSessionData]).
     */
    @JvmStatic
    fun clearSessionData() {
        FlipboardManager.instance.signOutUser()
        FlipboardUtils.clearSessionData()
    }
}
