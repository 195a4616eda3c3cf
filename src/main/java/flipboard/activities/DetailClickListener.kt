/*
 * Click handler that sends the host fragment's activity to the "detail" destination through
 * NavigationUtil.
 */
package flipboard.activities

import android.app.Activity
import android.view.View
import flipboard.util.NavigationUtil

class DetailClickListener(private val host: GenericWebViewFragment) : View.OnClickListener {
    @Override
    override fun onClick(v: View) {
        NavigationUtil.navigate(host.activity as Activity, "detail")
    }
}
