package flipboard.service.login

import android.app.Activity
import android.content.Intent
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.login.LoginResult
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.Credentials
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import flipboard.util.LoginFlowHelper
import flipboard.util.LoginManager
import com.facebook.login.LoginManager as FacebookLoginManager

/**
 * Signs the user in with another service: Google through Play services' sign-in, Twitter through
 * its app, Samsung through the Samsung account app and Facebook through its SDK (when the app has
 * set it up). Each service's screen comes back through [handleActivityResult]; the listener hears
 * the token, a failure or a cancel. A service whose sign-in the device lacks is unavailable, and
 * the screen hides its button. In briefing mode only Google and Samsung are offered.
 */
class SignInManager(
    private val activity: Activity,
    private val isBriefing: Boolean,
    private val listener: SignInResultListener
) {
    /** Facebook's results go through its SDK, which is set up only when the app configured it. */
    private val callbackManager: CallbackManager? = if (FacebookSdk.isInitialized()) CallbackManager.Factory.create() else null
    private val twitterAuthClient by lazy { TwitterAuthClient() }
    private val googleSignInClient by lazy {
        GoogleSignIn.getClient(activity, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(activity.packageName).requestEmail().build())
    }
    private var googleRequestCode = GOOGLE_REQUEST_CODE
    private var samsungRequestCode = SAMSUNG_REQUEST_CODE

    init {
        if (callbackManager != null) FacebookLoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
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

    private fun canOpen(intent: Intent) = intent.resolveActivity(activity.packageManager) != null

    fun isFacebookAvailable(): Boolean = !isBriefing && FacebookSdk.isInitialized()

    fun isGoogleSignInAvailable(requestCode: Int): Boolean {
        googleRequestCode = requestCode
        return canOpen(googleSignInClient.signInIntent)
    }

    fun isTwitterAvailable(): Boolean = !isBriefing && canOpen(Intent(TWITTER_SIGN_ON))

    fun isSamsungAvailable(requestCode: Int, permissionRequestCode: Int): Boolean {
        samsungRequestCode = requestCode
        return canOpen(Intent(SAMSUNG_SIGN_IN))
    }

    /** Starts the sign-in with [method], once the choice of it is tracked for the login screen's entry. */
    fun signIn(method: LoginManager.SignInMethod, inFirstLaunch: Boolean, isLoginOnly: Boolean, navFrom: String) {
        LoginFlowHelper.trackSignInMethodSelected(inFirstLaunch, navFrom, method)
        when (method) {
            LoginManager.SignInMethod.google -> signInWithGoogle()
            LoginManager.SignInMethod.facebook -> signInWithFacebook()
            LoginManager.SignInMethod.twitter -> signInWithTwitter()
            LoginManager.SignInMethod.samsung -> signInWithSamsung()
            LoginManager.SignInMethod.flipboard -> Unit
        }
    }

    fun signInWithFacebook() {
        FacebookLoginManager.getInstance().logInWithReadPermissions(activity, listOf("public_profile", "email"))
    }

    fun signInWithGoogle() {
        activity.startActivityForResult(googleSignInClient.signInIntent, googleRequestCode)
    }

    fun signInWithTwitter() {
        twitterAuthClient.authorize(activity, object : Callback<TwitterSession>() {
            override fun success(result: Result<TwitterSession>) {
                val token = result.data.authToken
                listener.onSsoTokenReceived("twitter", token.token ?: "", token.secret, null)
            }

            override fun failure(exception: TwitterException) {
                if (exception.message?.contains("canceled") == true) {
                    listener.onSsoCancelled(LoginManager.SignInMethod.twitter)
                } else {
                    listener.onSsoFailure("twitter", exception.message, "sdk_error")
                }
            }
        })
    }

    fun signInWithSamsung() {
        activity.startActivityForResult(Intent(SAMSUNG_SIGN_IN).putExtra("client_id", activity.packageName), samsungRequestCode)
    }

    /** Passes the result of a service's sign-in screen on to that service's sign-in. */
    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            googleRequestCode -> {
                val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                val error = account.exception
                when {
                    account.isSuccessful -> listener.onSsoTokenReceived("googleplus", account.result?.idToken ?: "", null, null)
                    error is ApiException && error.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> listener.onSsoCancelled(LoginManager.SignInMethod.google)
                    else -> listener.onSsoFailure("googleplus", error?.message, "sdk_error")
                }
            }
            samsungRequestCode -> when (resultCode) {
                Activity.RESULT_OK -> listener.onSsoTokenReceived("samsung", data?.getStringExtra("access_token") ?: "", null, null)
                Activity.RESULT_CANCELED -> listener.onSsoCancelled(LoginManager.SignInMethod.samsung)
                else -> listener.onSsoFailure("samsung", data?.getStringExtra("error_message"), "sdk_error")
            }
            twitterAuthClient.requestCode -> twitterAuthClient.onActivityResult(requestCode, resultCode, data)
            else -> callbackManager?.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Asks the device's credential store for the saved sign-in of this app; the listener hears
     * it (a hint has an email and no password), or null when there is none. Returns true when the
     * request was started.
     */
    fun requestSavedCredentials(showPicker: Boolean, requestCode: Int, resolveRequestCode: Int,
                                listener: CredentialHelper.CredentialResultListener): Boolean {
        Credentials.getClient(activity).request(CredentialRequest.Builder().setPasswordLoginSupported(true).build())
                .addOnCompleteListener { task ->
                    val credential = if (task.isSuccessful) task.result?.credential else null
                    listener.onCredentialResult(credential?.let {
                        LoginManager.UserCredential(it.id, null, it.password ?: "", "smartlock", true, it.password != null).apply { displayName = it.name }
                    })
                }
        return true
    }

    companion object {
        private const val GOOGLE_REQUEST_CODE = 131
        private const val SAMSUNG_REQUEST_CODE = 133
        /** The Twitter app's single sign-on screen, as the Twitter Kit opens it. */
        private const val TWITTER_SIGN_ON = "com.twitter.android.action.SINGLE_SIGN_ON"
        /** The Samsung account app's sign-in screen; its result carries the access token. */
        private const val SAMSUNG_SIGN_IN = "com.msc.action.samsungaccount.REQUEST_ACCESSTOKEN"
    }
}
