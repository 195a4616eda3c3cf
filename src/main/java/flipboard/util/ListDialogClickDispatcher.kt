/*
 * Forwards the result of a list dialog fragment to the click listener at the chosen position,
 * passing along the fragment's underlying dialog.
 */
package flipboard.util

import android.content.DialogInterface
import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

internal class ListDialogClickDispatcher(private val listeners: List<DialogInterface.OnClickListener>) : DialogFragmentListenerAdapter() {

    /**
     * which indexes listeners directly.
     */
    override fun onResult(dialog: DialogFragment, which: Int) {
        // A which outside the list's range throws IndexOutOfBoundsException.
        listeners[which].onClick(dialog.dialog, which)
    }
}
