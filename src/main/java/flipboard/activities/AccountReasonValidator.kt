package flipboard.activities

import flipboard.app.R

class AccountReasonValidator internal constructor(
    private val activity: UpdateAccountActivity,
    errorMessage: String
) : com.rengwuxian.materialedittext.a.b_2(errorMessage)
{
    /**
     * The empty parameter is not consulted; only the length of text decides.
     */
    override fun a(text: CharSequence, empty: Boolean): Boolean
    {
        val length = text.length
        val success = when {
            // Whitespace-only text has nonzero length and passes this check.
            length == 0                                                         -> {
                a = activity.getString(R.string.fl_account_reason_required)
                false
            }
            // The limit is the full-name maximum. A length equal to it is still accepted, and the
            // message in a depends on which check failed.
            length > UpdateAccountActivity.userFullNameMaxLengthOf(activity) -> {
                a = activity.getString(R.string.fl_account_reason_too_long)
                false
            }
            else                                                                -> true
        }

        return success
    }
}
