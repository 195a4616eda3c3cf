/*
 * Turns a login response into one of three outcomes. A null response is reported as
 * "empty_flap_response". A server failure is reported with its message and code. A success saves
 * the server experiments and hands the info to the manager's login, whose callback reports success
 * later.
 */
package flipboard.util

import app.experiments.ExperimentManager
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

internal class LoginResponseConsumer<T>(
        val listener: LoginManager.LoginResultListener, val method: LoginManager.SignInMethod, val isSignUp: Boolean,
        val credential: LoginManager.UserCredential? = null) : Consumer<UserInfo?> {
    @Throws(Exception::class)
    override fun accept(info: UserInfo?) {
        if (info == null) {
            // unexpected flap response
            LoginManager.reportSignInErrorFor(listener,
                    method, "Unexpected null response from flap",
                    "empty_flap_response", isSignUp) // NON-NLS
        } else if (!info.success) {
            // error reported by the server
            LoginManager.reportSignInErrorFor(listener,
                    method, info.errormessage, info.errorcode.toString(), // NON-NLS
                    isSignUp)
        } else {
            // Experiments are saved before login starts, so they are already stored when the login
            // completes.
            ExperimentManager.saveServerExperiments(info.experiments)
            FlipboardManager.instance.login(info, LoginCompleteCallback<Any, Any, Any>(this, info))
        }
    }

}
