/*
 * A vertical action bar shown under a feed item, holding flip, like and overflow buttons, a social
 * count line, an attribution row and a caption with a comment box decoration. The caller must call
 * bind first: it stores the item and section, looks up the config service and decides whether
 * social observing is enabled. Attach and detach then add or remove this view and the like
 * observer on the item's commentary, and commentary changes refresh the social line on the main
 * thread. setInverted and onMeasure restyle the bar or show and hide children afterwards.
 */
package flipboard.gui.section

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import flipboard.app.R
import common.util.formatString
import common.util.getColorCompat
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLChameleonImageView
import flipboard.gui.FLTextView
import flipboard.gui.bindView
import flipboard.gui.decorations.CommentBoxDecorationView
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.service.FlipboardManager
import flipboard.util.SocialActions
import flipboard.util.TextHelper
import flipboard.util.applyChameleonStyle
import flipboard.util.findActivity

class ItemActionBar(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), FeedItem.CommentaryChangedObserver {
    /**
     * Set by bind; the overflow menu and the like action do nothing while this or item is null.
     */
    var section: Section? = null

    private val flipButton: FLChameleonImageView by bindView(this, R.id.item_action_bar_flip_button)
    private val likeButton: FLChameleonImageView by bindView(this, R.id.item_action_bar_like_button)
    private val moreButton: FLChameleonImageView by bindView(this, R.id.item_action_bar_more_button)
    private val socialTextView: FLTextView by bindView(this, R.id.item_action_bar_social_text)
    val attribution: ItemActionBarAttribution by bindView(this, R.id.item_action_bar_attribution)
    private val captionView: FLTextView by bindView(this, R.id.item_action_bar_caption)
    val commentBoxDecorationView: CommentBoxDecorationView by bindView(this, R.id.item_action_bar_comment_box)

    /**
     * Starts false, so setInverted(false) before any change does nothing.
     */
    private var inverted: Boolean = false
    var item: FeedItem? = null
    /**
     * Stays null until bind; updateButtonStates skips all styling while it is null.
     */
    private var configService: ConfigService? = null
    /**
     * Decided in bind; attach and detach both check it, so observers are added and removed under
     * the same condition.
     */
    private var socialEnabled: Boolean = false
    private val likeObserver = LikeCommentaryObserver(this)
    /**
     * Sets only the decoration's visibility; onMeasure, setCaptionText and bind also set it, so
     * whichever runs last decides.
     */
    var showCommentBoxDecoration: Boolean = false
        set(value) {
            commentBoxDecorationView.visibility = if (value) VISIBLE else GONE
        }

    init {
        // Inflating with this as root adds the layout's children to the bar, which the bindView
        // lookups need.
        LayoutInflater.from(getContext()).inflate(R.layout.item_action_bar, this)
        orientation = VERTICAL
        this.setBackgroundResource(R.drawable.rich_item_grey_selector)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (socialEnabled) {
            // Update social text
            item?.let { item ->
                item.primaryItem.addObserver(this)
                updateSocialText(item.primaryItem)
            }

            // Update Flipboard Like
            item?.itemForFlipboardLike?.addObserver(likeObserver)
        }
    }

    /**
     * Callbacks may arrive on any thread, so the view update is posted to the main thread.
     */
    override fun onCommentaryChanged(commentaryChangedItem: FeedItem) {
        FlipboardManager.instance.postToMainThread {
            updateSocialText(commentaryChangedItem)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (socialEnabled) {
            item?.primaryItem?.removeObserver(this)
            item?.itemForFlipboardLike?.removeObserver(likeObserver)
        }
    }

    /**
     * The caption shows only when the offered height exceeds 400dp and the caption has text. For
     * example, at density 2.0 the limit is 800px, so a height of 700px hides it. Visibility is set
     * before super.onMeasure so hidden children take no space.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val captionHeight = resources.displayMetrics.let { metrics ->
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400f, metrics)
        }
        val shouldShowCaption = MeasureSpec.getSize(heightMeasureSpec) > captionHeight && captionView.text.isNotEmpty()
        captionView.visibility = if (shouldShowCaption) VISIBLE else GONE
        commentBoxDecorationView.visibility = if (shouldShowCaption) VISIBLE else GONE
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setCaptionText(text: String) {
        captionView.text = text
        // Turns the decoration on for any non-null text; the next onMeasure may hide it again.
        commentBoxDecorationView.visibility = if (captionView.text != null) VISIBLE else GONE
    }

    fun setInverted(inverted: Boolean) {
        if (inverted != this.inverted) {
            this.inverted = inverted
            updateButtonStates()
            val textColor = getColorCompat(context, if (inverted) R.color.white else R.color.black)
            socialTextView.setTextColor(textColor)
            attribution.inverted = this.inverted
            captionView.setTextColor(textColor)
            captionView.setInverted(inverted)
            commentBoxDecorationView.setInverted(inverted)
        }
    }

    private fun showMoreMenu() {
        section?.let { section ->
            item?.let { item ->
                FeedItemMenus.showItemOverflowMenu(findActivity(this), moreButton, item, section)
            }
        }
    }

    /**
     * The like button is styled only when the item has a like target, and its liked state picks
     * the style.
     */
    internal fun updateButtonStates() {
        configService?.let {
            item?.let { item ->
                item.itemForFlipboardLike?.let { likePost ->
                    applyChameleonStyle(likeButton, inverted, likePost.isLiked())
                }
            }
            applyChameleonStyle(flipButton, inverted, false)
            applyChameleonStyle(moreButton, inverted, false)
        }
    }

    /**
     * Only index 0 maps to a view, and a hidden flip button yields null.
     */
    fun findFlipButtonView(index: Int): View? = when (index) {
        0 -> if (flipButton.visibility == GONE) null else flipButton
        else -> null
    }

    fun bind(section: Section, item: FeedItem) {
        this.item = item
        this.section = section

        // Items with no social service name use the "flipboard" config.
        configService = FlipboardManager.instance.getConfigService(item.socialServiceName() ?: "flipboard")

        flipButton.tag = item
        VisibilityHelper.setVisible(likeButton, item.itemForFlipboardLike != null)
        VisibilityHelper.setVisible(flipButton, item.canShareLink)
        updateButtonStates()

        with(item.primaryItem) {
            // Social text is shown for items with a social id or from the "flipboard" service.
            socialEnabled = socialId != null || service == "flipboard"
            if (socialEnabled) updateSocialText(this)
            if (item.canReply) {
                socialTextView.visibility = VISIBLE
                socialTextView.setOnClickListener {
                    SocialActions.openReplies(context as FlipboardActivity, section, item, "layout")
                }
            } else {
                // INVISIBLE keeps the line's space in the layout while it is hidden.
                socialTextView.visibility = INVISIBLE
                socialTextView.setOnClickListener(null)
            }
        }

        // A dedicated attribution takes priority over a status binding; with neither, the row is
        // removed.
        if (item.hasItemActionBarAttribution()) {
            attribution.visibility = VISIBLE
            attribution.bind(section, item)
        } else if (item.isStatus) {
            attribution.visibility = VISIBLE
            attribution.bindStatus(section, item)
        } else {
            attribution.visibility = GONE
        }

        val captionText = item.captionText
        // Uses the inverted flag as it is at bind time. When the caption is null, the old text
        // stays and only the decoration is hidden.
        captionText?.let { caption ->
            captionView.text = TextHelper.linkifyTextWithColorFlag(
                caption,
                null,
                section,
                null,
                "layout",
                inverted,
                null
            )
        }
        commentBoxDecorationView.visibility = if (captionText != null) VISIBLE else GONE

        with(likeButton) { setOnClickListener { openFlipboardLike() } }
        with(moreButton) { setOnClickListener { showMoreMenu() } }
        // A tap on the caption opens the item's comments.
        captionView.setOnClickListener(LayoutItemClickListener(this, item, section))
    }

    /**
     * Formats the comment and like counts as singular or plural strings, drops any null or empty
     * part and joins the rest with the separator, so one remaining part gets no separator.
     */
    internal fun updateSocialText(item: FeedItem) {
        val commentary = item.commentary

        val combined = listOf(
            StringResources.format(
                this@ItemActionBar.resources,
                commentary.getCountForType("comments"),
                R.string.comment_single_inline_format,
                R.string.comments_multiple_inline_format
            ),
            StringResources.format(
                this@ItemActionBar.resources,
                commentary.getCountForType("likes"),
                R.string.liked_this_inline_n_person_format,
                R.string.liked_this_inline_n_people_format
            )
        ).filter {
            !it.isNullOrEmpty()
        }.joinToString(context.resources.getString(R.string.attribution_inline_activity_separator))

        // A blank result falls back to a reply prompt naming the service, capitalized, for
        // twitter, or to a caption placeholder otherwise.
        val defaultText = if ("twitter" == item.socialServiceName()) {
            formatString(context.getString(R.string.reply_on_service_title), item.socialServiceName()?.capitalize())
        } else {
            context.getString(R.string.write_a_caption_placeholder)
        }

        socialTextView.apply {
            text = if (combined.isBlank()) defaultText else combined
        }
    }

    private fun openFlipboardLike() {
        // The view's context must be a FlipboardActivity, since it is cast directly.
        val activity = context as FlipboardActivity
        item?.let { item ->
            section?.let { section ->
                item.itemForFlipboardLike?.let { post ->
                    SocialActions.openFlipboardLike(activity, section, item, post, "layout")
                }
            }
        }
    }

    companion object {
        /**
         * Gives outside callers access to the private caption view.
         */
        fun getCaptionView(actionBar: ItemActionBar): FLTextView = actionBar.captionView
    }
}
