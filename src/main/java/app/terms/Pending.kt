/*
 * A TermsState case that holds no data and adds no behavior.
 */
package app.terms

internal
class Pending : TermsState()
