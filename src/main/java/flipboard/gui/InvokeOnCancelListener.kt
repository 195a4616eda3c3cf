/*
 * Adapts a Kotlin callback to Android's dialog cancel listener and ignores the dialog argument.
 */
package flipboard.gui

import android.content.DialogInterface

internal class InvokeOnCancelListener(private val onCancel: () -> Unit) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        onCancel.invoke()
    }
}
