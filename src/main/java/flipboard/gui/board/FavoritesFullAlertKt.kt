package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.app.R
import app.ui.StringFormatter
import flipboard.gui.SimpleAlertDialog

/**
 * show the favorites full alert with an option to edit the favorites.
 *
 */
fun showFavoritesFullAlert(activity: FlipboardActivity, sectionTitle: String) {
    val title = activity.getString(R.string.favorites_full_alert_title)
    // The title of the section that could not be added fills the format placeholder.
    val message = StringFormatter.format(activity.getString(R.string.favorites_full_alert_message_format), sectionTitle)
    val alertDialog = SimpleAlertDialog.create(activity, title, message)
    alertDialog.setPositiveButton(R.string.favorites_full_edit_home_button_title, FavoritesFullEditAction(activity))
    // The negative button has no action attached and only closes the alert.
    alertDialog.setNegativeButton(R.string.not_now_button)
    alertDialog.show()
}
