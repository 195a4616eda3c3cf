package flipboard.gui.section

/**
 * An action that does nothing.
 */
object NoOpAction : () -> Unit {
    /**
     * A single shared instance for any place that needs a () -> Unit but should do nothing.
     */
    override fun invoke() {
    }
}
