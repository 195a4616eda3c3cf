/*
 * Reports whether the text has any character other than whitespace.
 */
package flipboard.createMagazine

internal object NotBlankFilter : io.reactivex.functions.Function<CharSequence, Boolean> {
    override fun apply(t: CharSequence) = t.isNotBlank()
}
