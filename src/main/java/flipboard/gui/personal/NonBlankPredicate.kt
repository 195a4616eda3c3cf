/*
 * Lets through only strings with at least one non-whitespace character.
 */
package flipboard.gui.personal

import io.reactivex.functions.Predicate

internal object NonBlankPredicate : Predicate<String> {
    override fun test(p1: String): Boolean = !p1.isBlank()
}
