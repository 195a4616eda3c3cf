/*
 * Makes the same checks as ReasonLengthValidator, but the upper limit is owner.bioMaxLength;
 * errorMessage is replaced before each false result.
 */
package flipboard.gui.community

import flipboard.app.R
import com.rengwuxian.materialedittext.validation.METValidator

internal class ReasonLengthValidatorAlt(private val owner: CommunityGroupJoinView, customErrorMessage: String) : METValidator(customErrorMessage) {

    override fun isValid(charSequence: CharSequence, empty: Boolean): Boolean {
        val length = charSequence.trim().length
        if (length == 0) {
            errorMessage = owner.activity.resources.getString(R.string.fl_account_reason_required)
            return false
        } else if (length > owner.bioMaxLength) {
            errorMessage = owner.activity.resources.getString(R.string.fl_account_reason_too_long)
            return false
        }
        return true
    }
}
