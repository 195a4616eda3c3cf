package flipboard.util

/**
 * The same as [FlipboardUtils.clearSessionData].
 */
object SessionUtils {
    @JvmStatic
    fun clearSessionData() = FlipboardUtils.clearSessionData()
}
