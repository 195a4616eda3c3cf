/*
 * Accepts text no longer than the activity's user bio limit, so text exactly at the limit is
 * valid.
 */
package flipboard.activities

import com.rengwuxian.materialedittext.validation.METValidator

class MaxLengthValidator(private val activity: UpdateAccountActivity, errorMessage: String) :
        METValidator(errorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return text.length <= UpdateAccountActivity.userBioMaxLengthOf(activity)
    }

}
