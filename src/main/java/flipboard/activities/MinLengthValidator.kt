package flipboard.activities

import com.rengwuxian.materialedittext.validation.METValidator

/**
 * validates that the text is at least six characters long.
 */
class MinLengthValidator(private val owner: ChangePasswordPresenter, errorMessage: String) :
        METValidator(errorMessage) {

        override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                // Counts UTF-16 chars: "12345" fails and "123456" passes.
                return text.length >= 6
        }

}
