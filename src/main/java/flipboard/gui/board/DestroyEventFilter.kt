package flipboard.gui.board

import io.reactivex.functions.Predicate

internal object DestroyEventFilter : Predicate<c.l.a.a.a_2> {
    /**
     * Passes only events equal to DESTROY and drops every other value.
     */
    override fun test(t: c.l.a.a.a_2): Boolean {
        return t == c.l.a.a.a_2.DESTROY
    }
}
