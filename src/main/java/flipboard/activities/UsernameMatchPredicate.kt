/*
 * Lets a username-check response through only while the username/email field still equals the held
 * email; the response's own contents are never inspected.
 */
package flipboard.activities

import flipboard.model.flapresponse.CheckUsernameResponse

internal class UsernameMatchPredicate(
    private val activity: AccountLoginActivity,
    private val email: String
) : e.b.d.h_2<CheckUsernameResponse>
{
    override fun test(checkUsernameResponse: CheckUsernameResponse): Boolean
    {
        return email == AccountLoginActivity.usernameOrEmailEditTextOf(activity).text.toString()
    }
}
