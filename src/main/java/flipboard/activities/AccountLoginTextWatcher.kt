package flipboard.activities

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

class AccountLoginTextWatcher internal constructor(private val activity: AccountLoginActivity) : SimpleTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        // Switch the input mode back to the initial state whenever the text differs from the stored one
        val text = editable.toString()
        // Storing the text first means a repeated callback with equal text leaves the input mode
        // alone.
        if (activity.model2.previousText != text) {
            activity.model2.previousText = text
            activity.setInputMode(activity.initialInputState)
        } // else do nothing until it's changed
    }
}
