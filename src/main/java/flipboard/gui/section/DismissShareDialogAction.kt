/*
 * Closes the switcher dialog reached through the given holder when this no-argument callback runs.
 */
package flipboard.gui.section

internal class DismissShareDialogAction(private val holder: SwitcherDialogHolder)
    : Function0<Unit> {
    override fun invoke() {
        holder.switcher.switcherDialog.dismiss()
    }
}
