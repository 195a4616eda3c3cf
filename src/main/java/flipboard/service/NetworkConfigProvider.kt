package flipboard.service

/**
 * Whether networking stops while the app is paused: the global setting
 * "disable_networking_when_paused", off unless set.
 */
internal object NetworkConfigProvider : () -> Boolean {
    override fun invoke(): Boolean = getGlobalSharedPrefs2().getBoolean("disable_networking_when_paused", false)
}
