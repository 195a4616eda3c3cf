/*
 * Invoked later to report a successful login to the listener, passing the sign-in method, the
 * make-primary flag and the credential (which may be null) stored at construction.
 */
package flipboard.util

class SignInAction(private val listener: LoginManager.LoginResultListener, private val signInMethod: LoginManager.SignInMethod,
                   private val makePrimary: Boolean, private val utilFlapLoginCredential: LoginManager.UserCredential?) : () -> Unit{

        override fun invoke() {
            listener.onLoginSuccess(signInMethod, makePrimary, utilFlapLoginCredential)
        }
    }
