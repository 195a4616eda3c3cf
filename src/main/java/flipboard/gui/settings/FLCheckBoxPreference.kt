package flipboard.gui.settings

import android.content.Context
import android.preference.CheckBoxPreference
import android.view.View
import android.widget.TextView
import flipboard.service.FlipboardManager

/**
 * A settings row with a checkbox, whose title uses the app's font.
 */
open class FLCheckBoxPreference(context: Context) : CheckBoxPreference(context) {

    override fun onBindView(view: View) {
        super.onBindView(view)
        view.findViewById<TextView>(android.R.id.title)?.typeface = FlipboardManager.instance.normal2
    }
}
