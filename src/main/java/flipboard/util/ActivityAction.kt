package flipboard.util

/**
 * Something done to one activity of a given type, e.g. by FlipboardActivity.forEachActivity.
 */
interface ActivityAction<T> {
    fun perform(activity: T)

    /**
     * The same as [perform].
     */
    fun run(activity: T) = perform(activity)
}
