/*
 * Handles a flipboard account response. A null or unsuccessful response is reported as an error
 * with no code. A success saves experiments, switches accounts when the user id differs, copies
 * services and magazines onto the user, then reports success with a credential built from the
 * sign-up inputs and broadcasts account creation.
 */
package flipboard.util

import app.experiments.ExperimentManager
import flipboard.model.UserInfo
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

internal class LoginSuccessConsumer<T>(
        private val listener: LoginManager.LoginResultListener,
        private val email: String,
        private val password: String?,
        private val displayName: String,
        private val avatarUrl: String?) : Consumer<UserInfo?> {
    @Throws(Exception::class)
    override fun accept(info: UserInfo?) {
        if (info == null) {
            // unexpected flap response
            LoginManager.reportSignInErrorFor(listener,
                    LoginManager.SignInMethod.flipboard, "Unexpected null response from flap",
                    null, false)
        } else if (!info.success) {
            // error reported by the server
            LoginManager.reportSignInErrorFor(listener,
                    LoginManager.SignInMethod.flipboard, info.errormessage, null,
                    false)
        } else {
            ExperimentManager.saveServerExperiments(info.experiments)

            // use the nested user info when the response carries one
            val userInfo = if (info.userInfo != null) info.userInfo else info

            val newUserId = userInfo.userid
            val user = FlipboardManager.instance.user
            // An id equal to the current user's keeps the existing data. Any other id switches
            // accounts first.
            if (newUserId != user.userId) {
                // a different account signed in
                FlipboardManager.instance.switchUser(Account2(newUserId))
                user.clearUserData()
            }
            // The services and magazines come from the nested user info when present, otherwise
            // from the top-level response.
            user.updateServices(userInfo.myServices, userInfo.myReadLaterServices)
            user.setMagazines(userInfo.magazines)
            val credential: LoginManager.UserCredential?
            credential = LoginManager.UserCredential(
                    email,
                    password,
                    displayName,
                    avatarUrl,
                    avatarUrl != null,
                    false)
            // The `hasToc` value is read from the top-level response, not the nested user info.
            LoginManager.notifySignInSuccess(listener, LoginManager.SignInMethod.flipboard, info.hasToc, credential)
            FlipboardManager.instance.sectionsMessenger.dispatch(FlipboardManager.SectionsAndAccountMessage.FLIPBOARD_ACCOUNT_CREATED, user)
        }
    }

}
