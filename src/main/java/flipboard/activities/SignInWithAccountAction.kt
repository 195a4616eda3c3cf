/*
 * Signs in through the presenter's login handler with the parent's password. Invoked with true it
 * uses the account's email, otherwise its username, and it finishes the presenter's activity once
 * the sign-in calls back.
 */
package flipboard.activities

import android.app.Activity
import flipboard.service.Account

internal class SignInWithAccountAction(
    val parent: PasswordChangeSuccessConsumer,
    private val account: Account
) : (Boolean) -> Unit {

    override operator fun invoke(useMagazineEmail: Boolean) {
        val email = if (useMagazineEmail) account.getEmail() else account.getUsername()
        ChangePasswordPresenter.getLoginHandler(parent.presenter).signInWithEmail(
            ChangePasswordPresenter.getActivity(parent.presenter) as Activity,
            email, parent.password, 129, FinishAccountActivityAction(this)
        )
    }
}
