/*
 * A boolean callback that stores each value it receives in a shared reference.
 */
package flipboard.gui.section

import kotlin.jvm.internal.Ref

private class ReferenceFlagSetter(private val ref: Ref.BooleanRef) : (Boolean) -> Unit {
    override fun invoke(item: Boolean) {
        ref.element = item
    }
}
