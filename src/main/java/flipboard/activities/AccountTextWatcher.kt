package flipboard.activities

import android.text.Editable
import flipboard.gui.SimpleTextWatcher

class AccountTextWatcher internal constructor(
    private val activity: UpdateAccountActivity
) : SimpleTextWatcher()
{
    override fun afterTextChanged(s: Editable)
    {
        // afterTextChanged also fires for text set in code, so any change updates the update button.
        activity.updateUpdateButton()
    }
}
