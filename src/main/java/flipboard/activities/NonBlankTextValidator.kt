/*
 * Rejects text that is empty or only whitespace, and it does not use the isEmpty flag the
 * validator passes in.
 */
package flipboard.activities

import com.rengwuxian.materialedittext.validation.METValidator

/**
 * validates that the text is non-blank.
 */
class NonBlankTextValidator(private val owner: ChangePasswordPresenter, errorMessage: String) :
        METValidator(errorMessage) {

        override fun isValid(text: CharSequence, isEmpty: Boolean) = !text.isBlank()

}
