/*
 * Forwards each checked-state change of a compound button, with the new state, to
 * UpdateAccountActivity.applyPrivateToggle for the held activity.
 */
package flipboard.activities

import android.widget.CompoundButton

internal class AccountToggleListener(
    private val activity: UpdateAccountActivity
) : CompoundButton.OnCheckedChangeListener
{
    override
    fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean)
    {
        UpdateAccountActivity.applyPrivateToggle(activity, isChecked)
    }
}
