/*
 * Opens the app settings from the notifications settings button, passing the view's activity and
 * the fixed value 1.
 */
package flipboard.gui.notifications

import android.view.View
import flipboard.util.IntentFactory

internal class SettingsClickListener(val owner: NotificationsView) : View.OnClickListener {

    override fun onClick(v: View) {
        IntentFactory.openSettings(owner.activity, 1)
    }
}
