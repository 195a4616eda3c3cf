/*
 * Reports any login error as a flipboard sign-in failure with no message or code, ignoring the
 * throwable itself.
 */
package flipboard.util

import io.reactivex.functions.Consumer

internal class LoginErrorConsumer<T>(private val listener: LoginManager.LoginResultListener) : Consumer<Throwable?> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable?) {
        LoginManager.reportSignInErrorFor(listener, LoginManager.SignInMethod.flipboard, null, null, false)
    }

}
