/*
 * Rx Action that dismisses the given loading dialog whenever the stream runs it.
 */
package flipboard.gui.board

import flipboard.gui.dialog.LoadingDialog
import io.reactivex.functions.Action

internal class DismissDialogAction(private val dialog: LoadingDialog) : Action {
    @Throws(Exception::class)
    override fun run() {
        dialog.dismiss()
    }
}
