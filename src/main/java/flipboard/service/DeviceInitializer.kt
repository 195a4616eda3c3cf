package flipboard.service

/**
 * The device name sent to the server: "androidtablet" or "androidphone".
 */
internal object DeviceInitializer : () -> String {
    override fun invoke(): String = FlipboardManager.instance.getDeviceInfo().getDevice()
}
