package flipboard.gui

import io.reactivex.functions.Predicate

object UsernameValidPredicate : Predicate<CharSequence> {

    /**
     * This is stateless and delegates entirely to UsernameEditText.matchesPattern.
     */
    override fun test(text: CharSequence): Boolean = UsernameEditText.matchesPattern(text)

}
