/*
 * Finishes a successful login by refreshing the user on sign-up and then reporting success, with
 * the original method and credential, to the consumer's listener.
 */
package flipboard.util

import app.ui.Callback
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager

internal class LoginCompleteCallback<E, M, A>(private val responseHandler: LoginResponseConsumer<*>,
                                                private val userInfo: UserInfo) : Callback<FlipboardManager, FlipboardManager.LoginMessage, Any> {
    override fun onComplete(manager: FlipboardManager?, message: FlipboardManager.LoginMessage, payload: Any?) {
        // The refresh is requested before the listener is notified, so a sign-up's user data is
        // reloaded first.
        if (responseHandler.isSignUp) {
            FlipboardManager.instance.refreshUser()
        }
        // The credential is passed on when the sign-in used one.
        LoginManager.notifySignInSuccess(responseHandler.listener, responseHandler.method, userInfo.hasToc, responseHandler.credential)
    }

}
