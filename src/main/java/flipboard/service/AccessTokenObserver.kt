/*
 * Handles the reply to an access-token request. It reads access_token and refresh_token from the
 * result map, using null for any key that is missing, and saves both for the account through the
 * manager. It then passes the same map on to the optional wrapped observer, and errors are logged
 * and forwarded.
 */
package flipboard.service

import app.ui.MapUtils

class AccessTokenObserver internal constructor(private val manager: FlipboardManager, private val account: Account2, private val observer: FlapService.TypedResultObserver<Any>?) : FlapService.TypedResultObserver<Map<String, Any>> {
    override fun onSuccess(result: Map<String, Any>) {
        val accessToken = MapUtils.getString(result, "access_token", null as String?)
        val refreshToken = MapUtils.getString(result, "refresh_token", null as String?)
        manager.saveAccessTokens(account, accessToken, refreshToken)
        observer?.onSuccess(result)
    }

    override fun onError(message: String) {
        manager.logger.error("failure when requesting api token %s", message)
        observer?.onError(message)
    }
}
