package flipboard.service.login

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import flipboard.util.LoginManager
import com.facebook.login.LoginManager as FacebookLoginManager

/**
 * Signs the user in with another service for the login screen. Facebook sign-in runs through the
 * Facebook SDK; Google, Twitter and Samsung sign-in and the saved-credential store need SDKs the
 * app is not built with, so they are reported as unavailable and the screen hides their buttons.
 * (In briefing mode only the sign-in methods of the companion app may be offered; that rule is
 * the screen's.)
 */
class SignInManager(
    private val activity: Activity,
    private val isBriefing: Boolean,
    private val listener: SignInResultListener
) {
    private val callbackManager: CallbackManager = CallbackManager.Factory.create()

    init {
        FacebookLoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                listener.onSsoTokenReceived("facebook", result.accessToken.token, null, null)
            }

            override fun onCancel() {
                listener.onSsoCancelled(LoginManager.SignInMethod.facebook)
            }

            override fun onError(error: FacebookException) {
                listener.onSsoFailure("facebook", error.message, "sdk_error")
            }
        })
    }

    fun isFacebookAvailable(): Boolean = !isBriefing && FacebookSdk.isInitialized()

    fun isGoogleSignInAvailable(requestCode: Int): Boolean = false

    fun isTwitterAvailable(): Boolean = false

    fun isSamsungAvailable(requestCode: Int, permissionRequestCode: Int): Boolean = false

    fun signInWithFacebook() {
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun signInWithGoogle() {
        listener.onSsoFailure("googleplus", null, "unavailable")
    }

    fun signInWithTwitter() {
        listener.onSsoFailure("twitter", null, "unavailable")
    }

    fun signInWithSamsung() {
        listener.onSsoFailure("samsung", null, "unavailable")
    }

    /** Passes the result of a service's sign-in screen on to that service's SDK. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Asks the device's credential store for saved credentials; returns true when a request was
     * started (the listener then hears the result). There is no store here, so none is started.
     */
    fun requestSavedCredentials(showPicker: Boolean, requestCode: Int, resolveRequestCode: Int,
                                listener: CredentialHelper.CredentialResultListener): Boolean = false
}
