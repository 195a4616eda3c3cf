/*
 * An Rx Action that dismisses the held loading dialog each time it runs.
 */
package flipboard.gui.board

import flipboard.gui.dialog.LoadingDialog
import io.reactivex.functions.Action

internal class DialogDismissRunnable(private val dialog: LoadingDialog) : Action {
    override fun run() {
        dialog.dismiss()
    }
}
