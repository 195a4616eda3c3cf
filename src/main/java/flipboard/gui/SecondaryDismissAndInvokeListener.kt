package flipboard.gui

import android.view.View

/**
 * Click listener of the secondary dialog button: dismisses the dialog, then runs the action.
 */
internal class SecondaryDismissAndInvokeListener(private val dialog: ActionDialog, private val onSecondaryAction: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dialog.dismiss()
        onSecondaryAction.invoke()
    }
}
