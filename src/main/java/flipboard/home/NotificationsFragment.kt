package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.findActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.notifications.NotificationsView

class NotificationsFragment : FLDialogFragment() {
    lateinit var presenter: NotificationsView
    /**
     * Must be set before the fragment is shown, because onCreateView reads it. Otherwise lateinit
     * throws. TabletTocPagerAdapter.openNotifications sets it.
     */
    lateinit var model: NotificationsView.NotificationsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host must be a FlipboardActivity, otherwise the cast throws.
        val activity = inflater.context.findActivity() as FlipboardActivity
        presenter = NotificationsView(activity, model, true)
        presenter.setMessage(null)
        return presenter.getView()
    }
}
