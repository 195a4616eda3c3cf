package flipboard.activities

import com.rengwuxian.materialedittext.validation.METValidator
import flipboard.app.R

class AccountReasonValidator internal constructor(
    private val activity: UpdateAccountActivity,
    errorMessage: String
) : METValidator(errorMessage)
{
    /**
     * The empty parameter is not consulted; only the length of text decides.
     */
    override fun isValid(text: CharSequence, empty: Boolean): Boolean
    {
        val length = text.length
        val success = when {
            // Whitespace-only text has nonzero length and passes this check.
            length == 0                                                         -> {
                this.errorMessage = activity.getString(R.string.fl_account_reason_required)
                false
            }
            // The limit is the full-name maximum. A length equal to it is still accepted, and the
            // error message depends on which check failed.
            length > UpdateAccountActivity.userFullNameMaxLengthOf(activity) -> {
                this.errorMessage = activity.getString(R.string.fl_account_reason_too_long)
                false
            }
            else                                                                -> true
        }

        return success
    }
}
