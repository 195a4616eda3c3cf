/*
 * Opens the comment author's section with the "social_card" tag when the name or avatar is tapped.
 * It reads the holder's current comment at click time, and does nothing without an author link.
 */
package flipboard.gui.comments

import android.view.View
import flipboard.gui.section.SectionNavigator

internal class AuthorSectionClickListener(val commentHolder: CommentViewHolder, val itemView: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        val authorSectionLink = commentHolder.comment.findAuthorSectionLink()
        if (authorSectionLink != null) {
            val sectionNavigator = SectionNavigator.fromFeedSectionLink(authorSectionLink)
            sectionNavigator.openSection(itemView.context, "social_card")
        }
    }
}
