package flipboard.activities

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

class UpdateAccountTextWatcher(private val activity: UpdateAccountActivity) : SimpleTextWatcher() {

    /**
     * Any edit to the watched field unregisters the activity's receivers.
     */
    override fun afterTextChanged(s: Editable) {
        activity.unregisterReceivers()
    }
}
