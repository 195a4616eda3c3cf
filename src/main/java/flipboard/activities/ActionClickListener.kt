/*
 * Runs UpdateAccountActivity.updateAccountOf on the held activity for any click; which view was
 * clicked is ignored.
 */
package flipboard.activities

import android.view.View

internal class ActionClickListener(
    private val activity: UpdateAccountActivity
) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        UpdateAccountActivity.updateAccountOf(activity)
    }
}
