/*
 * Joins the session id, cut at its first space, to the app version name with a dot: "ab cd" gives
 * "ab." followed by the version.
 */
package flipboard.service

internal object UserAgentProvider : () -> String {
    override fun invoke(): String {
        var sessionId = FlipboardManager.instance.sessionId
        val spaceIndex = sessionId.indexOf(' ')

        // With no space, or a space at index 0, the whole id is kept.
        if (spaceIndex > 0) {
            sessionId = sessionId.substring(0, spaceIndex)
        }

        return sessionId + '.' + FlipboardManager.instance.getAppVersionName()
    }
}
