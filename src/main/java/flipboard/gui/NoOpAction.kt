/*
 * A callback whose invoke does nothing, for places that need a () -> Unit with no effect.
 */
package flipboard.gui

internal object NoOpAction : () -> Unit {
    override fun invoke() {}
}
