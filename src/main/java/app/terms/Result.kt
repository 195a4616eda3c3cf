/*
 * A TermsState case carrying a private accepted flag fixed at construction.
 */
package app.terms

internal
class Result(private val accepted: Boolean) : TermsState()
