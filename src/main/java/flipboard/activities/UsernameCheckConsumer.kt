package flipboard.activities

import flipboard.model.flapresponse.CheckUsernameResponse
import io.reactivex.functions.Consumer

/**
 * Acts on a username check. An available name puts the invalid-email error on the
 * username-or-email field, and an unavailable one moves the form to the password-login step.
 */
internal class UsernameCheckConsumer(private val activity: AccountLoginActivity) :
        Consumer<CheckUsernameResponse> {

    override fun accept(response: CheckUsernameResponse) {

        if (response.available) {
            AccountLoginActivity.getUsernameOrEmailEditText(activity)
                    .error = AccountLoginActivity.getVALIDATE_ERROR_INVALID_EMAIL(activity)
        } else {
            AccountLoginActivity.setInputStep(activity, AccountInputStep.INPUT_PASSWORD_LOGIN)
        }
    }
}
