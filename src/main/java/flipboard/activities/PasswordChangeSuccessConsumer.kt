package flipboard.activities

import flipboard.model.FlapObjectResult
import flipboard.service.FlipboardManager
import io.reactivex.functions.Consumer

/**
 * After an accepted password change the user signs in again with the new [password], by email
 * when the account has one, else by username.
 */
internal class PasswordChangeSuccessConsumer(
    val presenter: ChangePasswordPresenter,
    val password: String
) : Consumer<FlapObjectResult<Any>> {
    override fun accept(result: FlapObjectResult<Any>) {
        val account = FlipboardManager.instance.user.getAccount("flipboard")
        if (!result.success || account == null) {
            presenter.showError(result.errormessage)
            return
        }
        SignInWithAccountAction(this, account).invoke(account.getEmail() != null)
    }
}
