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
     * TabletTocPagerAdapter.openNotifications sets it before the fragment is shown. A fragment that
     * the system brings back after the process was killed takes the host's model in onCreateView.
     */
    lateinit var model: NotificationsView.NotificationsViewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The host must be a FlipboardActivity, otherwise the cast throws.
        val activity = inflater.context.findActivity() as FlipboardActivity
        if (!::model.isInitialized) model = TocViewModelLookup(activity).invoke()
        presenter = NotificationsView(activity, model, true)
        presenter.setMessage(null)
        return presenter.getView()
    }
}
