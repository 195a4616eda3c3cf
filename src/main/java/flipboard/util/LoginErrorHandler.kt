/*
 * Forwards an Rx error to LoginManager.reportSignInErrorFor, passing the throwable's message twice
 * along with the sign-in method and isNew.
 */
package flipboard.util

import io.reactivex.functions.Consumer

internal class LoginErrorHandler(private val listener: LoginManager.LoginResultListener, private val signInMethod: LoginManager.SignInMethod, private val isNew: Boolean) : Consumer<Throwable> {
    override fun accept(e: Throwable) {
        LoginManager.reportSignInErrorFor(listener, signInMethod, e.message, e.message, isNew)
    }
}
