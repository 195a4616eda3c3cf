package flipboard.service

/**
 * A flag that an update chain sets once its end was announced, so that the other end handlers
 * don't announce it again.
 */
interface UpdateFlag {
    fun get(): Boolean

    fun set(value: Boolean)

    /** True once the end-of-stream item arrived: it ended the fetch itself. */
    val isComplete: Boolean
}
