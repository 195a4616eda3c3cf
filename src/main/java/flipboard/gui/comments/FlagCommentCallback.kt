/*
 * Blocks the flagged comment's author through the adapter when SocialActions reports the flag.
 */
package flipboard.gui.comments

import flipboard.util.SocialActions

internal class FlagCommentCallback(val owner: CommentOptionsListener) : SocialActions.OnFlagCommentListener {
    override fun onFlagComment() {
        owner.presenter.blockUser(owner.holder.comment)
    }
}
