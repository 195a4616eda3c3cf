/*
 * Rejects empty or whitespace-only text; its internal constructor is called by
 * NonBlankValidatorFactory.
 */
package flipboard.activities

import com.rengwuxian.materialedittext.validation.METValidator

class NonBlankValidator internal constructor(private val owner: NonBlankValidatorFactory, errorMessage: String) :
        METValidator(errorMessage) {

    override fun isValid(text: CharSequence, isEmpty: Boolean) = !text.isBlank()
}
