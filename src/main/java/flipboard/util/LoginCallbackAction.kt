package flipboard.util

/**
 * Tells the listener that the sign-in failed, with the message to show (or null for a generic
 * one).
 */
internal class LoginCallbackAction(
        private val listener: LoginManager.LoginResultListener,
        private val errorMessage: String?) : () -> Unit {

    override fun invoke() {
        listener.onLoginFailure(errorMessage)
    }
}
