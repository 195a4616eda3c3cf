package flipboard.util

import android.content.DialogInterface
import android.support.v4.app.i_2
import flipboard.gui.dialog.DialogFragmentListenerAdapter

internal class ListDialogClickDispatcher(private val listeners: ArrayList<Any>) : DialogFragmentListenerAdapter() {

    /**
     * which indexes listeners directly. Each entry must be a DialogInterface.OnClickListener, or
     * the cast throws.
     */
    override fun onResult(dialog: i_2, which: Int) {
        (listeners[which] as DialogInterface.OnClickListener).onClick(dialog.dialog, which)
    }
}
