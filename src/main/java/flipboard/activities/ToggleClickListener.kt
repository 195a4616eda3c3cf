/*
 * Any click flips the held activity's private toggle switch to its opposite state.
 */
package flipboard.activities

import android.view.View

internal class ToggleClickListener(
    private val activity: UpdateAccountActivity
) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        UpdateAccountActivity.privateToggleSwitchOf(activity).toggle()
    }
}
