package flipboard.service.login

import flipboard.util.LoginManager

/**
 * Saved sign-in credentials of the device's credential store.
 */
object CredentialHelper {

    /** Told the saved credential the user picked, or null when there is none. */
    interface CredentialResultListener {
        fun onCredentialResult(credential: LoginManager.UserCredential?)
    }
}
