package flipboard.service

import flipboard.util.FlipLogger

class ApiClientIdObserver internal constructor(private val manager: FlipboardManager, private val account: Account2, private val observer: FlapService.TypedResultObserver<Any>?) : FlapService.TypedResultObserver<Map<String, Any>> {
    /**
     * The returned map is ignored. Success only continues the login for account, passing the
     * original observer along.
     */
    override fun onSuccess(result: Map<String, Any>) {
        FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Got api client id")
        manager.loginAfterApiClientId(account, observer)
    }

    /**
     * On error no login is attempted. The message goes straight to the observer, if any.
     */
    override fun onError(message: String) {
        observer?.onError(message)
    }
}
