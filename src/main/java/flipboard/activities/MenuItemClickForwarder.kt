/*
 * Routes toolbar menu item clicks to the fragment's onOptionsItemSelected and returns its result
 * as whether the click was handled.
 */
package flipboard.activities

import android.support.v7.widget.Toolbar
import android.view.MenuItem

internal class MenuItemClickForwarder(private val fragment: LifecycleFragment2) : Toolbar.OnMenuItemClickListener
{
    override fun onMenuItemClick(item: MenuItem): Boolean
    {
        return fragment.onOptionsItemSelected(item)
    }
}
