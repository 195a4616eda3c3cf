package flipboard.gui.section

import io.reactivex.functions.Function

/**
 * A failed board update gives -1 (no new version) instead of an error.
 */
internal object BoardUpdateMapper : Function<Throwable, Int> {
    override fun apply(e: Throwable): Int = -1
}
