/*
 * Sealed base type that Failed, Loading, Pending and Result extend; TermsOfUse.state relays its
 * values.
 */
package app.terms

sealed class TermsState
