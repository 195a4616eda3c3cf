/*
 * Rx error consumer that prints each throwable's stack trace; callers can share the one static
 * instance.
 */
package flipboard.gui

import io.reactivex.functions.Consumer

internal class ErrorLogConsumer<T> : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }

    companion object {
        @JvmField
        val instance = ErrorLogConsumer<Any>()
    }
}
