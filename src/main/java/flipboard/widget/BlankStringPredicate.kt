package flipboard.widget

/**
 * Checks if a string is null or empty
 */
internal object BlankStringPredicate : (String?) -> Boolean {
    /**
     * Does not treat whitespace as blank, so callers trim first.
     */
    override fun invoke(text: String?) = text.isNullOrEmpty()
}
