/*
 * Material edit text validator that accepts text of six or more characters, so empty text always
 * fails.
 */
package flipboard.activities

import com.rengwuxian.materialedittext.validation.METValidator

class AccountLoginPasswordValidator internal constructor(private val activity: AccountLoginActivity, message: String) : METValidator(message) {
    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return text.length >= 6
    }
}
