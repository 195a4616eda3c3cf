/*
 * Binds one commentary to a recycled comment row. bind stores the comment, its parent, indent
 * level and reply target, then resets padding, avatar, linkified body, timestamp, service icon,
 * dimming, vote toggles and the action line. The click listeners are created once in init and read
 * the holder's fields when tapped, so bind must run before any tap. The action line is rebuilt as
 * Reply, separator, More, plus an optional vote label. setRemoving swaps the action row for a
 * progress status while a delete is pending.
 */
package flipboard.gui.comments

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.ColorUtils
import flipboard.gui.FLBusyView
import flipboard.gui.FLChameleonToggleButton
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.bindViewHolderResIdLazy
import flipboard.gui.bindViewHolderStringLazy
import flipboard.gui.section.AvatarLoader
import flipboard.model.Commentary
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.util.SocialActions
import flipboard.util.FLTextUtil
import flipboard.util.TimeFormatter
import flipboard.util.ImageManager

/**
 * RecyclerView.ViewHolder which binds data from a [Commentary] object to the view.
 */
class CommentViewHolder(val commentaryHandler: CommentComposeState, internal val onVoteListener: OnVoteListener, itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val avatarImageView: ImageView by bindViewHolderProperty(R.id.comment_avatar)
    private val usernameTextView: TextView by bindViewHolderProperty(R.id.comment_name)
    private val commentBodyTextView: TextView by bindViewHolderProperty(R.id.comment_body)
    internal val commentActionsTextView: TextView by bindViewHolderProperty(R.id.comment_stats)
    private val timestampTextView: TextView by bindViewHolderProperty(R.id.comment_timestamp)
    private val commentResponseHeader: FLTextView by bindViewHolderProperty(R.id.comment_response_header)
    internal val upvoteToggle: FLChameleonToggleButton by bindViewHolderProperty(R.id.comment_upvote)
    internal val downvoteToggle: FLChameleonToggleButton by bindViewHolderProperty(R.id.comment_downvote)
    private val serviceIconView: FLMediaView by bindViewHolderProperty(R.id.comment_service_icon)
    private val commentActionsView: View by bindViewHolderProperty(R.id.comment_actions_layout)
    private val commentRemovingStatusView: View by bindViewHolderProperty(R.id.comment_removing_status_layout)
    private val commentRemovingProgressView: FLBusyView by bindViewHolderProperty(R.id.comment_removing_progress)
    private val replyString: String by bindViewHolderStringLazy(R.string.reply_button)
    private val separator: String by bindViewHolderStringLazy(R.string.list_tags_separator)
    private val moreString: String by bindViewHolderStringLazy(R.string.more_button)
    private val upvotedLabel: String by bindViewHolderStringLazy(R.string.upvoted_label)
    private val downvotedLabel: String by bindViewHolderStringLazy(R.string.downvoted_label)
    private val avatarSize: Int by bindViewHolderResIdLazy(R.dimen.content_drawer_notification_avatar)
    private val baseLeftPadding: Int by bindViewHolderResIdLazy(R.dimen.comments_view_margin_large)
    private val indentationPadding: Int by bindViewHolderResIdLazy(R.dimen.comments_view_margin_indent)

    /**
     * Set by bind. Reading it earlier, for example from a tap on a row that was never bound,
     * throws UninitializedPropertyAccessException.
     */
    lateinit var comment: Commentary
    /**
     * Invoked by the More span. While it is null, tapping More does nothing.
     */
    var moreAction: (() -> Unit)? = null
    /**
     * Parent of a nested reply. MentionClickableSpan sends replies made at indent level 1 to this
     * parent.
     */
    internal var parentComment: Commentary? = null
    internal var indentLevel: Int = 0
    /**
     * Feed item that a reply from this row attaches to. Like comment, it is only set by bind.
     */
    internal lateinit var replyItem: FeedItem

    internal val context: Context = itemView.context

    init {
        // Tints the removal spinner brand red once, since the same views are reused for every
        // later bind.
        commentRemovingProgressView.indeterminateDrawable.colorFilter = ColorUtils.colorFilterForResource(context, R.color.brand_red)

        // One instance is shared by name and avatar. It looks up comment at click time, so it
        // stays correct after rebinding.
        val authorSectionClickListener = AuthorSectionClickListener(this, itemView)
        usernameTextView.setOnClickListener(authorSectionClickListener)
        avatarImageView.setOnClickListener(authorSectionClickListener)
        upvoteToggle.setOnClickListener(UpvoteClickListener(this))
        downvoteToggle.setOnClickListener(DownvoteClickListener(this))
    }

    /**
     * Every field the listeners read is assigned first, and every view state is set explicitly,
     * because a recycled row keeps whatever the previous comment left. Leaving parentComment null
     * marks a top-level row.
     */
    fun bind(comment: Commentary, replyItem: FeedItem, indent: Int, parentComment: Commentary? = null) {
        this.comment = comment
        this.parentComment = parentComment
        indentLevel = indent
        this.replyItem = replyItem
        // Clears a removing state that a previous comment may have left in this recycled row.
        setRemoving(false)
        usernameTextView.text = comment.authorDisplayName

        val itemView = itemView
        val indentPixels = indentPixels(indent)
        // Only the start padding changes. At indent 2 it is baseLeftPadding + 2 *
        // indentationPadding.
        itemView.setPaddingRelative(indentPixels, itemView.paddingTop, itemView.paddingEnd, itemView.paddingBottom)

        val defaultAvatar = AvatarLoader.createAvatar(context, comment.authorDisplayName, avatarSize)
        // Drops the previous binding's avatar before either branch sets the new one.
        avatarImageView.setImageDrawable(null)
        // A null authorImage, a null image or a blank URL all fall back to the avatar generated
        // from the display name.
        val useServiceAvatar = !comment.authorImage?.image.isNullOrBlank()
        if (useServiceAvatar) {
            ImageManager.with(context).circleCrop().load(comment.authorImage.image).placeholder(defaultAvatar).into(avatarImageView)
        } else {
            avatarImageView.setImageDrawable(defaultAvatar)
        }
        commentBodyTextView.text = FLTextUtil.linkifyTextWithColor(comment.text, comment.sectionLinks, null, null, "sectionLink", Color.BLACK, null)
        // Long press is enabled only when the comment can be deleted or reported.
        itemView.isLongClickable = comment.canDelete || SocialActions.isReportable(comment)
        // dateCreated is multiplied by 1000 to give milliseconds. For example, 60 becomes 60000.
        val ageText = TimeFormatter.formatAgeText(context, comment.dateCreated * 1000, true)
        timestampTextView.text = ageText

        val service = comment.service
        // The icon shows for any non-null service other than "flipboard", so both null and
        // "flipboard" hide it.
        val showServiceIcon = service != null && !("flipboard" == service)
        val logoUrl = if (showServiceIcon == true) {
            FlipboardManager.instance.getConfigService(comment.service).getIcon()
        } else {
            null
        }
        // The icon is loaded only when the service's config returns a URL.
        if (logoUrl != null) {
            ImageManager.with(context).load(logoUrl).into(serviceIconView)
        }
        serviceIconView.visibility = if (showServiceIcon) View.VISIBLE else View.GONE

        commentActionsTextView.text = buildActionLinks()
        // Enables link movement so the Reply and More spans respond to taps.
        FLTextUtil.enableLinkMovement(commentActionsTextView)

        // Hidden comments get 40% opacity on avatar, name, timestamp and body.
        setDimmed(comment.hidden)

        val vote = comment.commentVoteState
        // Checks the matching toggle and rewrites the action line to include the vote label.
        applyVoteState(vote)

        // Responses show a header and no vote toggles. All three are set on every bind to undo the
        // previous row's state.
        commentResponseHeader.visibility = if (comment.isResponse) View.VISIBLE else View.GONE
        upvoteToggle.visibility = if (comment.isResponse) View.GONE else View.VISIBLE
        downvoteToggle.visibility = if (comment.isResponse) View.GONE else View.VISIBLE
    }

    /**
     * True hides the action row, shows the removal status and stops name and avatar taps from
     * opening the author's section. False reverses all of it, as RemoveErrorConsumer does after a
     * failed delete.
     */
    fun setRemoving(isRemoving: Boolean) {
        avatarImageView.isClickable = !isRemoving
        usernameTextView.isClickable = !isRemoving

        commentRemovingStatusView.visibility = if (isRemoving) View.VISIBLE else View.GONE
        commentActionsView.visibility = if (isRemoving) View.GONE else View.VISIBLE
    }

    /**
     * Responses get only More. Other comments get Reply, the separator, then More.
     */
    private fun buildActionLinks(): SpannableStringBuilder {
        val actionBuilder = SpannableStringBuilder()
        if (!comment.isResponse) {
            FLTextUtil.appendClickableSpan(actionBuilder, replyString, MentionClickableSpan(this))
            actionBuilder.append(separator)
        }
        FLTextUtil.appendClickableSpan(actionBuilder, moreString, MoreClickableSpan(this))
        return actionBuilder
    }

    /**
     * When the vote isn't NONE, appends the separator and an upvoted or downvoted label in the
     * bold2 typeface. For example, UP gives Reply, separator, More, separator, upvoted label.
     */
    internal fun buildVoteText(vote: Commentary.CommentVote): SpannableStringBuilder {
        val voteText = buildActionLinks()
        if (vote != Commentary.CommentVote.NONE) {
            voteText.append(separator)
            FLTextUtil.appendTypefaceText(voteText, if (vote == Commentary.CommentVote.UP) upvotedLabel else downvotedLabel, FlipboardManager.instance.bold2)
        }
        return voteText
    }

    /**
     * The alpha is 0.4 for hidden comments and 1.0 otherwise. The action row and vote toggles keep
     * full opacity.
     */
    private fun setDimmed(dimmed: Boolean) {
        avatarImageView.alpha = if (dimmed) 0.4f else 1.0f
        timestampTextView.alpha = if (dimmed) 0.4f else 1.0f
        usernameTextView.alpha = if (dimmed) 0.4f else 1.0f
        commentBodyTextView.alpha = if (dimmed) 0.4f else 1.0f
    }

    /**
     * For example, a base of 16 and an indent of 8 give 24 pixels at level 1 and 32 at level 2.
     */
    private fun indentPixels(indentLevel: Int): Int {
        return baseLeftPadding + indentationPadding * indentLevel
    }

    /**
     * NONE leaves both toggles unchecked. UP and DOWN each check exactly one.
     */
    private fun applyVoteState(vote: Commentary.CommentVote) {
        upvoteToggle.isChecked = vote == Commentary.CommentVote.UP
        downvoteToggle.isChecked = vote == Commentary.CommentVote.DOWN
        commentActionsTextView.text = buildVoteText(vote)
    }

    /** Whether the row shows its options (after a tap on "more"). */
    var isExpanded: Boolean = false
        private set

    fun setExpansionState(expanded: Boolean) {
        isExpanded = expanded
        // Mirrors the flag into itemView's activated state.
        itemView.isActivated = expanded
    }

    interface OnVoteListener {
        /**
         * Receives the comment, the vote it should now have, and its service.
         */
        fun onVote(comment: Commentary, newVote: Commentary.CommentVote, service: String)
    }

    companion object
}
