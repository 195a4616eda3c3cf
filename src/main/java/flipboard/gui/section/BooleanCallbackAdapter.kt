/*
 * Forwards each Boolean it is invoked with, unchanged, to the wrapped callback lambda.
 */
package flipboard.gui.section

internal class BooleanCallbackAdapter(private val callback: (Boolean) -> Unit) : (Boolean) -> Unit {
    fun invokeCallback(value: Boolean) {
        callback(value)
    }

    override fun invoke(value: Boolean) {
        invokeCallback(value)
    }
}
