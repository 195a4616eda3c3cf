package flipboard.gui.board

import com.rengwuxian.materialedittext.validation.METValidator

/**
 * Accepts any title that is not blank.
 */
internal class TitleValidator(errorMessage: String) : METValidator(errorMessage) {
    override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
        return !isEmpty && text.isNotBlank()
    }
}
