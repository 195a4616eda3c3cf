/*
 * Enables the login submit button, and colors its text, only when the inputs the selected mode
 * needs are valid: just the primary one in single-field mode, both otherwise.
 */
package flipboard.activities

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

class AccountLoginTextWatcher2(private val activity: AccountLoginActivity) : SimpleTextWatcher() {
    @Override
    override fun afterTextChanged(s: Editable) {
        val enable = if (activity.modeSelector.selectedMode == activity.singleFieldMode) activity.primaryInput.isValid() else activity.primaryInput.isValid() && activity.secondaryInput.isValid()
        activity.submitButton.isEnabled = enable
        activity.submitButton.setTextColor(if (enable) activity.enabledTextColor else activity.disabledTextColor)
    }
}
