package flipboard.activities

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

class UpdateAccountTextWatcher(private val activity: UpdateAccountActivity) : SimpleTextWatcher() {

    /**
     * Any edit to the watched field updates the activity's update button.
     */
    override fun afterTextChanged(s: Editable) {
        activity.updateUpdateButton()
    }
}
