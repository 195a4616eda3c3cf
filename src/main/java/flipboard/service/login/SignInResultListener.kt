package flipboard.service.login

import flipboard.util.LoginManager

/**
 * Told how a sign-in with another service (single sign-on) went.
 */
interface SignInResultListener {
    /** The service signed the user in; the token is then exchanged with the app's server. */
    fun onSsoTokenReceived(serviceId: String, token: String, tokenSecret: String?, extra: String?)

    fun onSsoFailure(serviceId: String, errorMessage: String?, failureReason: String?)

    fun onSsoCancelled(signInMethod: LoginManager.SignInMethod)
}
