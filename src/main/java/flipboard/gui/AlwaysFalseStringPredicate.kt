package flipboard.gui

/**
 * A single shared instance that rejects every string, empty ones included.
 */
object AlwaysFalseStringPredicate : (String) -> Boolean {
    /** Does nothing but return false */
    override fun invoke(value: String): Boolean = false
}
