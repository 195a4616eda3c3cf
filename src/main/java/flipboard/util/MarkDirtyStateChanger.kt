/*
 * Sets the owning account's dirty flag and always returns true.
 */
package flipboard.util

import flipboard.service.Account2

internal class MarkDirtyStateChanger(private val owner: Account2) : Account2.StateChanger {
    override fun run(): Boolean {
        owner.dirty = true
        return true
    }
}
