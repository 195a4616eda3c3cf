/*
 * Lets a check-email response through only while the username/email field still holds the held
 * email; the response's own contents are never examined.
 */
package flipboard.activities

import flipboard.model.flapresponse.CheckEmailResponse

internal class EmailMatchPredicate(
    private val activity: AccountLoginActivity,
    private val email: String
) : e.b.d.h_2<CheckEmailResponse>
{
    override fun test(checkEmailResponse: CheckEmailResponse): Boolean
    {
        return email == AccountLoginActivity.usernameOrEmailEditTextOf(activity).text.toString()
    }

}
