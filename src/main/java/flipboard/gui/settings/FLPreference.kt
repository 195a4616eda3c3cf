/*
 * A Preference whose title text view gets the app's normal2 typeface each time the row is bound.
 */
package flipboard.gui.settings

import android.content.Context
import android.preference.Preference
import android.view.View
import android.widget.TextView
import flipboard.service.FlipboardManager

/**
 * A settings row whose title uses the app's font.
 */
open class FLPreference(context: Context) : Preference(context) {

    override fun onBindView(view: View) {
        super.onBindView(view)
        // Rows without a title view are left as they are.
        view.findViewById<TextView>(android.R.id.title)?.typeface = FlipboardManager.instance.normal2
    }
}
