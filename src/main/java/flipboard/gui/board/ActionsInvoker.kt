package flipboard.gui.board

/** Invokes a list of actions one after another. */
internal class ActionsInvoker(private val actions: List<() -> Unit>) : () -> Unit {

    override fun invoke() {
        // Runs in list order; an exception skips the remaining actions.
        actions.forEach { it() }
    }

}
