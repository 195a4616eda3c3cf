/*
 * Only reads the size of FlipLogger's registry, which forces the lazy registry to be built.
 */
package flipboard.util

import io.reactivex.functions.Action

internal object LogSizeAction : Action {
    override fun run() {
        FlipLogger.logs.size
    }
}
