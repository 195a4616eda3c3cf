package flipboard.activities

import android.view.View

internal class GenericLauncherClickListener(
    private val activity: UpdateAccountActivity
) : View.OnClickListener
{
    override fun onClick(view: View)
    {
        // Any click opens GenericActivity from the held activity, always passing 0.
        GenericActivity.start(activity, 0)
    }
}
