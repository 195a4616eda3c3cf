/*
 * Shows a ProfilePageView in a dialog whose width wraps its content and whose height fills the
 * screen. The view is built fresh in each onCreateView, and onDestroyView resets it and drops the
 * reference.
 */
package flipboard.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.ui.findActivity
import flipboard.activities.FlipboardActivity
import flipboard.gui.board.ProfilePageView
import flipboard.gui.dialog.FLDialogFragment

class ProfileFragment : FLDialogFragment() {

    private var tocView: ProfilePageView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val activity = inflater.context.findActivity() as FlipboardActivity
        tocView = ProfilePageView(activity)
        tocView!!.setMessage("toc")
        return tocView
    }

    override fun onDestroyView() {
        // The null check means a second destroy, with no new view created in between, does not
        // reset a view that was already dropped.
        if (tocView != null) {
            tocView!!.reset()
            tocView = null
        }
        super.onDestroyView()
    }

    override fun onStart() {
        super.onStart()
        // This runs after super.onStart, so the dialog's window is already there to resize.
        dialog.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }
}
