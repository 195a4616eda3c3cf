/*
 * Accepts text that matches either the platform email pattern or the username pattern, so one
 * field can take both.
 */
package flipboard.activities

import android.util.Patterns
import com.rengwuxian.materialedittext.validation.METValidator
import flipboard.gui.UsernameEditText

class EmailOrUsernameValidator(private val owner: UsernameValidatorProvider, customErrorMessage: String) :
        METValidator(customErrorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        // matches() needs the whole text to fit a pattern, not just a part of it.
        return Patterns.EMAIL_ADDRESS.matcher(text).matches()
                || UsernameEditText.USERNAME_PATTERN.matcher(text).matches()
    }

}
