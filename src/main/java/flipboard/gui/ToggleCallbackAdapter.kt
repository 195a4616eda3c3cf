/*
 * Resets the dialog's primary action button before forwarding the result to the wrapped callback.
 */
package flipboard.gui

internal class ToggleCallbackAdapter(private val owner: InviteView, private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
    override operator fun invoke(active: Boolean) {
        owner.dialogView.actionButtonPrimary.reset()
        callback(active)
    }
}
