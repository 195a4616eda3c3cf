/*
 * RxJava Action that, when run, calls Aa on the loading dialog given at construction.
 */
package flipboard.gui.board

import flipboard.gui.dialog.LoadingDialog as ProgressDialogFragment
import io.reactivex.functions.Action

/**
 * dismisses the progress dialog.
 *
 */
internal class DismissRunnable(val dialog: ProgressDialogFragment) : Action {

    override fun run() {
        dialog.Aa()
    }

}
