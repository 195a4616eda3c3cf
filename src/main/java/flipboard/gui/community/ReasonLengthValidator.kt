/*
 * Checks the trimmed input against owner.fullNameMaxLength, setting the error text to match
 * whichever rule failed.
 */
package flipboard.gui.community

import flipboard.app.R
import com.rengwuxian.materialedittext.validation.METValidator

internal class ReasonLengthValidator(private val owner: CommunityGroupJoinView, customErrorMessage: String) : METValidator(customErrorMessage) {

    override fun isValid(charSequence: CharSequence, empty: Boolean): Boolean {
        // Example: "  ab  " counts as 2; blank input fails as required, and the empty flag is not
        // used.
        val length = charSequence.trim().length
        if (length == 0) {
            errorMessage = owner.activity.resources.getString(R.string.fl_account_reason_required)
            return false
        } else if (length > owner.fullNameMaxLength) {
            errorMessage = owner.activity.resources.getString(R.string.fl_account_reason_too_long)
            return false
        }
        return true
    }
}
