package flipboard.gui.personal

internal object NonBlankPredicate : e.b.d.h<String> {
    /**
     * Rejects empty and whitespace-only titles, for example "  ".
     */
    override fun test(p1: String) = !p1.isBlank()
}
