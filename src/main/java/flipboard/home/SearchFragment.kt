/*
 * Hosts an ExploreView in a dialog that has the tablet drawer row width and full height, and tells
 * the presenter when the dialog opens and when it is dismissed. The presenter is created in
 * onCreateView, so onViewCreated and onDismiss rely on that having run first.
 */
package flipboard.home

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.ui.findActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.FLDialogFragment
import flipboard.gui.explore.ExploreView

class SearchFragment : FLDialogFragment() {
    lateinit var presenter: ExploreView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = inflater.context.findActivity() as FlipboardActivity
        presenter = ExploreView(activity, container)
        return presenter.view
    }

    override fun onStart() {
        super.onStart()
        dialog.window?.setLayout(resources.getDimensionPixelSize(R.dimen.content_drawer_right_row_width_tablet), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onDismiss(dialogInterface: DialogInterface?) {
        super.onDismiss(dialogInterface)
        // This runs after super.onDismiss, so the dialog's own dismissal has finished before the
        // presenter is told.
        presenter.onDismissed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.onOpened(null)
    }
}
