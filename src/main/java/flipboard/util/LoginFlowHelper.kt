package flipboard.util

import android.app.Activity
import flipboard.activities.FlipboardActivity
import flipboard.toolbox.usage.UsageEvent

/**
 * The usage tracking and network check of the sign-in screens; the same as the matching
 * [FirstLaunchHelper2] functions.
 */
object LoginFlowHelper {

    @JvmStatic
    fun trackPageEnter(skipPressed: Boolean, page: String, navFrom: String) = FirstLaunchHelper2.trackPageEnter(skipPressed, page, navFrom)

    @JvmStatic
    fun trackPageExit(skipPressed: Boolean, page: String, navFrom: String, method: LoginManager.SignInMethod?, existingUser: Boolean,
                      credential: LoginManager.UserCredential?, success: Int) =
            FirstLaunchHelper2.trackSignInExit(skipPressed, page, navFrom, method, existingUser, credential, success)

    @JvmStatic
    fun trackSignInMethodSelected(skipPressed: Boolean, navFrom: String, method: LoginManager.SignInMethod) =
            FirstLaunchHelper2.trackSignInTap(skipPressed, navFrom, method)

    /**
     * Returns true, after telling the user, when there is no network connection.
     */
    @JvmStatic
    fun handleNoNetwork(activity: Activity): Boolean = FirstLaunchHelper2.checkNetworkAvailable(activity as FlipboardActivity)

    /**
     * Whether the user signing in is new, anonymous or has an account.
     */
    @JvmStatic
    fun getSignInEntryMethod(): UsageEvent.MethodEventData = FirstLaunchHelper2.userTypeEventData
}
