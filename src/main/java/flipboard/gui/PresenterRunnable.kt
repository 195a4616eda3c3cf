/*
 * Wraps a LoadingDialog as an Rx Action whose run() dismisses it.
 */
package flipboard.gui

import flipboard.gui.dialog.LoadingDialog
import io.reactivex.functions.Action

internal class PresenterRunnable(private val presenter: LoadingDialog) : Action {

    override fun run() {
        presenter.dismiss()
    }
}
