package flipboard.service

/**
 * The app version sent to the server, e.g. "4.2.1".
 */
internal object VersionInitializer : () -> String {
    override fun invoke(): String = FlipboardManager.instance.getAppVersionName()
}
