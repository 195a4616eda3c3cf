/*
 * Dismisses a cancelled dialog fragment, allowing state loss so the dismissal also works after the
 * host has saved its state.
 */
package flipboard.gui.board

import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

class DialogDismissHandler : DialogFragmentListenerAdapter() {
    override fun onCancelled(dialog: DialogFragment) {
        dialog.dismissAllowingStateLoss()
    }
}
