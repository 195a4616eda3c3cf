/*
 * A callback that does nothing, used as the default for dialog buttons that should only dismiss.
 */
package flipboard.gui

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
