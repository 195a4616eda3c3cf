/*
 * Routes credential-manager results to the login activity. A retrieved credential marks the
 * activity as signing in and starts sign-in, a hint pre-fills the form, and a cancel is recorded
 * as a user-cancelled sign-in error.
 */
package flipboard.activities

import flipboard.service.login.CredentialManager
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.LoginManager
import flipboard.util.LoginManager.SignInMethod
import flipboard.util.LoginManager.UserCredential

class CredentialListener(private val activity: AccountLoginActivity) : CredentialManager.CredentialResultListener {

    override fun onCredentialRetrieved(credential: UserCredential) {
        AccountLoginActivity.setSigningIn(activity, true)
        LoginManager.signInWithCredential(credential, true, activity)
    }

    override fun onHintRetrieved(credential: UserCredential?) {
        // The hint may be null, and it is passed on as it is.
        AccountLoginActivity.fillCredential(activity, credential)
    }

    override fun onCancelled(signInMethod: SignInMethod) {
        LoginManager.trackSignInError(UsageEvent.EventDataType.user_cancelled_smartlock.name, signInMethod, true)
    }

}
