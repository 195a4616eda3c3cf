/*
 * On long press, starts the intent IntentFactory builds for 9, from the activity hosting the held
 * view rather than the pressed one.
 */
package flipboard.activities

import android.view.View
import flipboard.util.IntentFactory
import flipboard.util.ViewUtil

internal class LaunchOnLongClickListener(private val view: View) : View.OnLongClickListener
{
    override
    fun onLongClick(v: View): Boolean
    {
        ViewUtil.getActivity(view).startActivity(IntentFactory.createIntent(ViewUtil.getActivity(view), 9, null))

        // Returning true marks the long click as handled, so no normal click follows it.
        return true
    }
}
