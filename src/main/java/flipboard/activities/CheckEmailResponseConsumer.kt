/*
 * Turns an email check response into the next login step: signup password, login password, or an
 * invalid-email error on the username/email field.
 */
package flipboard.activities

import flipboard.model.flapresponse.CheckEmailResponse

internal class CheckEmailResponseConsumer<T>(
    private val activity: AccountLoginActivity
) : e.b.d.e_2<CheckEmailResponse>
{
    override fun accept(checkEmailResponse: CheckEmailResponse)
    {
        // In login-only mode a valid response never leads to signup; it falls through to the
        // error-code check, so it needs code 3109 to avoid the error.
        if (!AccountLoginActivity.isLoginOnly(activity) && checkEmailResponse.valid) {
            AccountLoginActivity.setInputStep(activity, AccountInputStep.INPUT_PASSWORD_SIGNUP)
        } else if (checkEmailResponse.errorcode == 3109) {
            AccountLoginActivity.setInputStep(activity, AccountInputStep.INPUT_PASSWORD_LOGIN)
        } else {
            AccountLoginActivity.usernameOrEmailEditTextOf(activity).error = AccountLoginActivity.validateErrorInvalidEmailOf(activity)
        }
    }
}
