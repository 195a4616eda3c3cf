/*
 * On each click, dismisses the owning ActionDialog's sheet before running the callback; the
 * clicked view is ignored.
 */
package flipboard.gui

import android.view.View

internal class DismissAndInvokeListener(private val dialog: ActionDialog, private val onPrimaryAction: () -> Unit) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dialog.dismiss()
        onPrimaryAction.invoke()
    }
}
