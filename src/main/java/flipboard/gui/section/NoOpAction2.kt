/*
 * A shared zero-argument function object that does nothing when invoked.
 */
package flipboard.gui.section

internal object NoOpAction2 : () -> Unit {
    override fun invoke() {}
}
