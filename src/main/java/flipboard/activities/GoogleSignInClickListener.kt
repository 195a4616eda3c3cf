/*
 * A click starts a Google sign-in, passing the activity's first-launch, login-only and
 * navigation-origin state to its login helper.
 */
package flipboard.activities

import android.view.View
import flipboard.util.LoginManager

internal class GoogleSignInClickListener(
    private val activity: AccountLoginActivity
) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.loginHelper.signIn(
            LoginManager.SignInMethod.google, activity.isInFirstLaunch, activity.isLoginOnly, activity.navFrom
        )
    }
}
