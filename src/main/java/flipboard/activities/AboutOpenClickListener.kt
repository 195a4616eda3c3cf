/*
 * Hands the about activity to AppHolder.restart on every click, whichever view was clicked.
 */
package flipboard.activities

import android.view.View
import flipboard.util.AppHolder

class AboutOpenClickListener(private val aboutActivity: AboutActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        AppHolder.restart(aboutActivity)
    }
}
