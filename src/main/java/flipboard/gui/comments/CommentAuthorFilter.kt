/*
 * RxJava predicate that accepts a commentary only when its type is "comment" and
 * containsCharSequence finds authorName in the author's display name.
 */
package flipboard.gui.comments

import app.ui.containsCharSequence
import flipboard.model.Commentary
import io.reactivex.functions.Predicate

/**
 * Filters comments by author.
 */
internal class CommentAuthorFilter(val authorName: String) : Predicate<Commentary> {
    override fun test(commentary: Commentary): Boolean {
        return "comment" == commentary.type && commentary.authorDisplayName.containsCharSequence(authorName, true)
    }
}
