package flipboard.gui.section

internal class DismissShareDialogAction(private val holder: DialogHolder)
    : Function0<Unit> {
    override fun invoke() {
        // Closes the switcher's dialog held by the holder; nothing else is torn down.
        FastSectionSwitcher.getSwitcherDialog(holder.switcher).dismiss()
    }
}
